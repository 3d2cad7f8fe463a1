/*
 * Base for receivers of panel events from the SDK service; it fixes the sender permission and
 * leaves onReceiveEvent to subclasses.
 */
package jp.co.velralio.ssdk.sample.framework.panel;

import jp.co.velralio.ssdk.sample.framework.common.SsdkEventReceiver;

public abstract class PanelEventReceiver extends SsdkEventReceiver {

	private static final String EVENT_PERMISSION = "jp.co.velralio.isdk.sdkservice.common.SdkService.APP_EVENT_PERMISSION";

	@Override
	protected final String getEventPermission() {
		return EVENT_PERMISSION;
	}
}
