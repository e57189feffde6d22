/*
 * Derives camera preview frame-rate settings from supported lists, steering results toward
 * 22000–23000.
 */
package pl.com.gardevan.image.impaze.android.utils;

import java.util.List;

public class CameraUtils {
	
	public static int getOptimalPreviewFrameRate(List<Integer> frameRates)
	{
		// Example: first 15000, last 30000 gives 22000; a first value above 22000 is returned as
		// is, otherwise the last.
		if (frameRates.get(0) < 22000 && frameRates.get(frameRates.size() - 1) > 22000) 
		{
			return 22000;
		}
		else if(frameRates.get(0) > 22000)
		{
			return frameRates.get(0);
		}
		else
		{
			return frameRates.get(frameRates.size() - 1);
		}
	}

	public static int[] getOptimalPreviewFpsRange(List<int[]> fpsRanges) 
	{
		// Seeding from the first range makes an empty list throw; every value of every range then
		// widens min and max.
		int min = fpsRanges.get(0)[0];
		int max = fpsRanges.get(0)[1];
		
		for(int[] range: fpsRanges)
		{
			for(int i: range)
			{
				min = smaller(min, i);
				max = greater(max, i);
			}
		}
		return chooseOptimalRange(min, max);
	}
	
	private static int[] chooseOptimalRange(int min, int max) 
	{
		// Example: min 7000, max 30000 yields {22000, 23000}.
		if (min < 22000)
		{
			min = 22000;
		}
		int[] out = new int[2];
		out[0] = min;
		
		if (max > 23000)
		{
			max = 23000;		
		}
		out[1] = max;
		
		return out;
	}
	
	private static int greater(int a, int b)
	{
		return a > b ? a : b;
	}
	
	private static int smaller(int a, int b)
	{
		return a < b ? a : b;
	}
}
