/**
 * Its edges are stored as shorts and written to saves with writeShort, so values must fit in 16
 * bits.
 */
public final class Rect
{
	public int col;
	public int row;
	public short left;
	public short top;
	public short right;
	public short bottom;
	public boolean visible;
	public boolean enabled;
	int offsetX;
	int offsetY;

	public Rect(int left, int top, int right, int bottom)
	{
		// The casts keep only the low 16 bits, so 40000 becomes -25536.
		this.left = (short) left;
		this.top = (short) top;
		this.right = (short) right;
		this.bottom = (short) bottom;
	}
}
