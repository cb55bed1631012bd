package com.brineria.channel_pujia8;

public final class R {

    public static final class string {
        public static final int app_name = 2131361823;
    }

    public static final class drawable {
        public static final int g_icon_alipay = 2131099732;
        public static final int g_icon_wxpay = 2131099733;
    }

    public static final class layout {
        public static final int paylayout = 2131296308;
    }

    public static final class id {
        public static final int list_item_icon = 2131165237;
        public static final int list_item_info = 2131165238;
    }

}
