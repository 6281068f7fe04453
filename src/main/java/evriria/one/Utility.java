package evriria.one;

public class Utility {
	/**
	 * Rounds to the nearest pixel, the same sum as Adsview.dp2px.
	 */
	public static int dp2px(int dp)
	{
		final float scale = CustomplusoneModule.APP.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}
}
