package jp.co.velralio.ssdk.sample.framework.auth;

public final class R {
	
    public static final class attr {
    }
    
    public static final class string {
        public static int app_name =2130837504;
    }
    
}
