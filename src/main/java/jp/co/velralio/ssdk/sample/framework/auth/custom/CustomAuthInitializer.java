/*
 * Base for an app's own custom-auth setup. register() hands the instance to
 * SysCustomAuthInitializer, which later calls prepare(ctx, callback). The app reports completion
 * through notifyCustomAuthReady(); a second call throws IllegalStateException.
 */
package jp.co.velralio.ssdk.sample.framework.auth.custom;

import android.content.Context;

public abstract class CustomAuthInitializer {
    
    public final void register() {
        SysCustomAuthInitializer.getInstance().registerInitializer(this);
    }
    
    protected abstract void prepare(Context ctx, PreparationCallback callback);
    
    void prepare(Context ctx) {
        this.prepare(ctx, new PreparationCallback());
    }
    
    public class PreparationCallback {
        public final void notifyCustomAuthReady() {
            SysCustomAuthInitializer.getInstance().notifyReady(SysCustomAuthInitializer.ReadyKind.APP);
        } 
    }
}
