public final class Label extends Actor2 {

    public final void loadLayout( String path ) {
        // The text is the path of the layout file, for example "/menu0.l330".
        super.load( path );
    }
}
