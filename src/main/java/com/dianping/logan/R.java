package com.dianping.logan;

public final class R {
	private R() {
	}

	/**
	 * 资源 id.
	 */
	public static final class string {
		/**
		 * A static final int is a compile-time constant, so callers inline this value.
		 */
		public static final int app_name = 2131492979;

		private string() {
		}
	}
}
