package com.example.statisticslib;

public final class R 
{

	private R() {};

	public static final class style 
	{

		private style() {};

		public static final int  AppBaseTheme = 0x7f0d0005;
		public static final int  AppTheme = 0x7f0d0006;
	}

	public static final class string 
	{

		private string() {};

		public static final int  action_settings = 0x7f0c0032;
		public static final int  app_name = 0x7f0c0073;
		public static final int  hello_world = 0x7f0c0205;
	}

	public static final class menu 
	{

		private menu() {};

		public static final int  main = 0x7f0a0004;
	}

	public static final class layout 
	{

		private layout() {};

		public static final int  activity_main = 0x7f090025;
	}

	public static final class id 
	{

		private id() {};

		public static final int  action_settings = 0x7f070056;
	}

	public static final class drawable 
	{

		private drawable() {};

		public static final int  ic_launcher = 0x7f06029f;
	}

	public static final class dimen 
	{

		private dimen() {};

		public static final int  activity_horizontal_margin = 0x7f05004d;
		public static final int  activity_vertical_margin = 0x7f05004e;
	}
}
