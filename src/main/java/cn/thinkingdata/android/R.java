package cn.thinkingdata.android;

public final class R {
    private R(){}

    public static final class id {
        public static final int thinking_analytics_tag_view_fragment_name = 2131362577;
        public static final int thinking_analytics_tag_view_id = 2131362578;
        public static final int thinking_analytics_tag_view_ignored = 2131362579;
        public static final int thinking_analytics_tag_view_onclick_timestamp = 2131362580;
        public static final int thinking_analytics_tag_view_properties = 2131362581;
        public static final int thinking_analytics_tag_view_value = 2131362582;

        private id(){}
    }

    public static final class string {
        public static final int app_name = 2131886147;

        private string(){}
    }
}
