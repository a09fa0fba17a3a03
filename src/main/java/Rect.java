/**
 * Holds a box as four short edges plus a position and shake and flash state; the constructor
 * narrows int edges to short.
 */
public final class Rect
{
	public int x;
	public int y;
	public short left;
	public short top;
	public short right;
	public short bottom;
	public boolean shaking;
	public boolean flashing;
	int shakeTicks;
	int flashTicks;

	public Rect(int left, int top, int right, int bottom)
	{
		this.left = (short) left;
		this.top = (short) top;
		this.right = (short) right;
		this.bottom = (short) bottom;
	}
}
