package com.dianping.logan;

public final class k {
	private k() {
	}

	/**
	 * 资源 id.
	 */
	public static final class a_2 {
		/**
		 * A static final int is a compile-time constant, so callers inline this value.
		 */
		public static final int app_name = 2131492979;

		private a_2() {
		}
	}
}
