package app;

import com.obnovia.xunxin.cnt.qqcg.R;

public class AppResources {

    public static class DateFormatKeys {
        public static final int yyyy_mm_dd_hh_mm = R.string.yyyy_mm_dd_hh_mm;
        public static final int jinkuaisongda = R.string.jinkuaisongda;
        public static final int qingxuanze = R.string.qingxuanze;
        public static final int yi = R.string.yi;
        public static final int wan = R.string.wan;
    }

    public static class StringResources {
        public static final int notification_message = R.string.notification_message;
    }

    public static class DrawableResources {
        public static final int logo = R.drawable.logo;
    }

    public static class SoundResources {
        public static final int new_message = R.raw.new_message;
        public static final int order_received = R.raw.order_received;
    }
}
