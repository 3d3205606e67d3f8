/*
 * Exposes methods to JavaScript in a WebView through @JavascriptInterface and turns each call into
 * an android.os.Message for RequestService. treatEvent looks up the event name in the actions
 * table, builds a payload whose type depends on the code, and dispatches it. setMraidProperties
 * maps the orientation string to an ActivityInfo constant and dispatches code 2063 with a
 * WindowFlags payload, while log only writes to AppLogger. The single lazily created instance owns
 * the table.
 */
package app.ads;

import android.content.pm.ActivityInfo;
import android.net.ParseException;
import android.os.Message;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.JavascriptInterface;

import java.net.URLDecoder;
import java.util.HashMap;

import org.json.JSONException;

/**
 * Bridge class for Mraid calls
 *
 */

public class MraidBridge {

	private HashMap<String, Integer> actions;
	private static MraidBridge instance = null;

	
	private static final String ORIENTATION_LANDSCAPE = "landscape";
	private static final String ORIENTATION_NONE = "none";
	private static final String ACTION_EXPAND = "expand";
	private static final String ACTION_CLOSE = "close";
	private static final String ACTION_RESIZE = "resize";
	private static final String ACTION_STORE_PICTURE = "store_picture";
	private static final String ACTION_CREATE_CALENDAR_EVENT = "create_calendar_event";
	private static final String ACTION_PLAY_VIDEO = "play_video";
	private static final String ACTION_OPEN = "open";
	private MraidBridge(){
		actions = new HashMap<String, Integer>();
		actions.put(ACTION_EXPAND, 2036);
		actions.put(ACTION_CLOSE, 2037);
		actions.put(ACTION_OPEN, 2045);
		actions.put(ACTION_RESIZE, 2065);
		actions.put(ACTION_STORE_PICTURE, 2066);
		actions.put(ACTION_CREATE_CALENDAR_EVENT, 2067);
		actions.put(ACTION_PLAY_VIDEO, 2068);
	}
	
	public static MraidBridge getInstance(){
		if(instance == null){
			instance = new MraidBridge();
		}
		return instance;
	}
	
	@JavascriptInterface
	public void treatEvent(String event, String data, String viewId, String offsetX, String offsetY, 
			int allowOffsreen, boolean isCustomPosition, String leftOrigin, String topOrigin, String currentPosX, String currentPosY){
		// Non-empty data is decoded with the one-argument URLDecoder.decode, which uses the
		// platform default charset; null or empty data passes unchanged.
		if(!TextUtils.isEmpty(data))
			data = URLDecoder.decode(data);
		AppLogger.getInstance().logInfo(new AppLogger.LogArea[]{AppLogger.LogArea.LREC, AppLogger.LogArea.FULLSCREEN, AppLogger.LogArea.BANNER}, "MRaid callback: " + event +" data = " + data
				+ " viewId = " + viewId + " width = " + offsetX + " height = " + offsetY + " customClose = " + allowOffsreen + " allowOffSceen = " + isCustomPosition
																								+ " offsetX = " + leftOrigin + " offsetY = " + topOrigin 
																								+ " currentPositionX = " + currentPosX + " currentPositionY = " + currentPosY);
		// An unknown event leaves what at 0, as set by Message.obtain, so it reaches the default
		// branch and is still dispatched with no payload.
		Message msg = Message.obtain();
		Integer action = actions.get(event);
		if(action != null)
			msg.what = action;
		
		switch(msg.what){
		case 2036:
		case 2045:
			// viewId, offsetX and offsetY fill max items, offset and min items when non-null, and
			// a non-numeric one throws NumberFormatException out of treatEvent, so nothing is
			// dispatched. The Pair key is the parsed viewId, or whatever getMaxItems returns when
			// viewId is null.
			ItemConfig item = new ItemConfig();
			item.setLabel(data);
			item.setEnabled(allowOffsreen == 1);
			if(viewId != null)
				item.setMaxItems(Integer.parseInt(viewId));
			if(offsetX != null)
				item.setOffset(Integer.parseInt(offsetX));
			if(offsetY != null)
				item.setMinItems(Integer.parseInt(offsetY));
			msg.obj = new Pair<Integer, ItemConfig>(item.getMaxItems(), item);
			break;
		case 2037:
			break;
		case 2065:
			// Parsed before validation, so viewId must be numeric even when the other fields fail.
			int parsedViewId = Integer.parseInt(viewId);
			// Each of the six strings must be an optional minus followed by digits: "-20" passes,
			// while "20px" or "" fails. On failure the Pair carries a null placement, so the
			// receiver still gets the view id.
			boolean validData = offsetX.matches("^-{0,1}\\d+$") && offsetY.matches("^-{0,1}\\d+$")
							 && leftOrigin.matches("^-{0,1}\\d+$") && topOrigin.matches("^-{0,1}\\d+$")
							 && currentPosX.matches("^-{0,1}\\d+$") && currentPosY.matches("^-{0,1}\\d+$");
			if(validData){
				// Position on each axis is origin plus current position: leftOrigin 10 and
				// currentPosX 5 give 15.
				CloseButtonPlacement up = new CloseButtonPlacement(Integer.parseInt(viewId), Integer.parseInt(offsetX), Integer.parseInt(offsetY), CloseButtonPlacement.ClosePosition.parseValue(allowOffsreen), 
						isCustomPosition, Integer.parseInt(leftOrigin) + Integer.parseInt(currentPosX), Integer.parseInt(topOrigin) + Integer.parseInt(currentPosY));
				msg.obj = new Pair<Integer, CloseButtonPlacement>(parsedViewId, up);
			}else{
				msg.obj = new Pair<Integer, CloseButtonPlacement>(parsedViewId, null);
			}
			break;
		case 2066:
		case 2068:
			msg.obj = data;
			break;
		case 2067:
			// On any of the three parse errors the trace is printed and msg.obj stays null, yet
			// the message is still dispatched as 2067.
			try {
				CalendarEvent ce = CalendarEvent.fromJson(data);
				msg.obj = ce;
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (ParseException e) {
				e.printStackTrace();
			} catch (java.text.ParseException e) {
				e.printStackTrace();
			}
			break;
		default:	
			AppLogger.getInstance().logInfo(new AppLogger.LogArea[]{AppLogger.LogArea.FULLSCREEN, AppLogger.LogArea.LREC, AppLogger.LogArea.BANNER}, "MRaid call back event not treated!");
		}
		RequestService.getInstance().dispatch(msg);
	}
	
	@JavascriptInterface
	public void log(String loggerTag, String message ){
		AppLogger.getInstance().logInfo(new AppLogger.LogArea[]{AppLogger.LogArea.FULLSCREEN, AppLogger.LogArea.LREC, AppLogger.LogArea.BANNER}, "MRaid log: " + message);
	}
	
	@JavascriptInterface
	public void setMraidProperties(String orientation, boolean allowOrientationChange, boolean useCustomClose, int customSize, int intendedDuration, boolean orientationIsFixed){
		AppLogger.getInstance().logInfo(new AppLogger.LogArea[]{AppLogger.LogArea.FULLSCREEN, AppLogger.LogArea.LREC, AppLogger.LogArea.BANNER}, "MRaid Properties: " + "allowOrientationChange = " 
				+ allowOrientationChange + " forceOrientation = " + orientation + " useCustomClose = " + useCustomClose + " width = " + customSize + " height = " + intendedDuration
				+ " isModal = " + orientationIsFixed);
		int orient;
		// Only the exact strings none and landscape are matched; anything else, including null,
		// yields portrait.
		if(ORIENTATION_NONE.equals(orientation))
			orient = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
		else if(ORIENTATION_LANDSCAPE.equals(orientation))
			orient = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
		else
			orient = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		Message msg = Message.obtain();
		msg.what = 2063;
		msg.obj = new WindowFlags(orient, allowOrientationChange, useCustomClose, customSize, intendedDuration, orientationIsFixed);
		RequestService.getInstance().dispatch(msg);
	}
}
