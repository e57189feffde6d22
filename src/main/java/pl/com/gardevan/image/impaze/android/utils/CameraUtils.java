package pl.com.gardevan.image.impaze.android.utils;

import java.util.List;

public class CameraUtils {
	
	public static int getOptimalPreviewFrameRate(List<Integer> integers)
	{
		// Reads the list as ascending, with the first value lowest and the last highest. An empty
		// list throws.
		if (integers.get(0) < 22000 && integers.get(integers.size() - 1) > 22000) 
		{
			return 22000;
		}
		else if(integers.get(0) > 22000)
		{
			return integers.get(0);
		}
		else
		{
			return integers.get(integers.size() - 1);
		}
	}

	public static int[] getOptimalPreviewFpsRange(List<int[]> integers) 
	{
		// Min and max cover every range. For example, {15000,30000} and {7000,24000} give
		// 7000..30000, which is clamped to 22000..23000.
		int min = integers.get(0)[0];
		int max = integers.get(0)[1];
		
		for(int[] ii: integers)
		{
			for(int i: ii)
			{
				min = smaller(min, i);
				max = greater(max, i);
			}
		}
		return chooseOptimalRange(min, max);
	}
	
	private static int[] chooseOptimalRange(int a, int b) 
	{
		if (a < 22000)
		{
			a = 22000;
		}
		int[] out = new int[2];
		out[0] = a;
		
		if (b > 23000)
		{
			b = 23000;		
		}
		out[1] = b;
		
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
