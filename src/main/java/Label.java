public final class Label extends Actor2 {

    public final void setText( String text ) {
        // Forwards straight to Actor2's text update.
        super.updateText( text );
    }
}
