<script type="text/javascript">
/* The MRAID 2.0 calls a creative makes (window.mraid), handed to the app's bridge (window.Android,
 * MraidBridge: treatEvent, setMraidProperties), and the calls the app makes into the page
 * (window.pingerMraid, from MraidBridge2). MraidHtmlBuilder puts it before the creative. */
(function () {
    var state = 'loading', viewable = false, viewId = null, listeners = {};
    var supported = {sms: false, tel: false, calendar: false, storePicture: true, inlineVideo: true};
    var expandProperties = {width: -1, height: -1, useCustomClose: false, isModal: true};
    var orientationProperties = {allowOrientationChange: true, forceOrientation: 'none'};
    var resizeProperties = {width: 0, height: 0, offsetX: 0, offsetY: 0, customClosePosition: 'top-right', allowOffscreen: true};
    var closePositions = ['top-left', 'top-right', 'center', 'bottom-left', 'bottom-right', 'top-center', 'bottom-center'];
    var defaultPosition = {x: 0, y: 0, width: 0, height: 0}, currentPosition = {x: 0, y: 0, width: 0, height: 0};
    var screenSize = {width: 0, height: 0}, maxSize = {width: 0, height: 0};

    function copy(from, to) {
        for (var name in from) {
            to[name] = from[name];
        }
        return to;
    }

    function fire(event, args) {
        var list = (listeners[event] || []).slice();
        for (var i = 0; i < list.length; i++) {
            list[i].apply(null, args);
        }
    }

    // The bridge reads the data URL-encoded, the view id, sizes and offsets as text.
    function send(event, data, width, height, flag, allowOffscreen, offsetX, offsetY, x, y) {
        window.Android.treatEvent(event, data ? encodeURIComponent(data) : '', viewId == null ? null : '' + viewId,
                width == null ? null : '' + width, height == null ? null : '' + height, flag || 0, !!allowOffscreen,
                offsetX == null ? null : '' + offsetX, offsetY == null ? null : '' + offsetY,
                x == null ? null : '' + x, y == null ? null : '' + y);
    }

    window.mraid = {
        getVersion: function () { return '2.0'; },
        getState: function () { return state; },
        isViewable: function () { return viewable; },
        supports: function (feature) { return !!supported[feature]; },
        addEventListener: function (event, listener) {
            (listeners[event] = listeners[event] || []).push(listener);
        },
        removeEventListener: function (event, listener) {
            var list = listeners[event] || [];
            for (var i = list.length - 1; i >= 0; i--) {
                if (!listener || list[i] === listener) {
                    list.splice(i, 1);
                }
            }
        },
        expand: function (url) {
            send('expand', url, expandProperties.width, expandProperties.height, expandProperties.useCustomClose ? 1 : 0);
        },
        close: function () { send('close'); },
        open: function (url) { send('open', url); },
        resize: function () {
            var p = resizeProperties;
            send('resize', null, p.width, p.height, closePositions.indexOf(p.customClosePosition), p.allowOffscreen,
                    p.offsetX, p.offsetY, currentPosition.x, currentPosition.y);
        },
        storePicture: function (url) { send('store_picture', url); },
        createCalendarEvent: function (event) { send('create_calendar_event', JSON.stringify(event)); },
        playVideo: function (url) { send('play_video', url); },
        useCustomClose: function (custom) { expandProperties.useCustomClose = !!custom; },
        getExpandProperties: function () { return copy(expandProperties, {}); },
        setExpandProperties: function (p) {
            copy({width: p.width, height: p.height, useCustomClose: !!p.useCustomClose}, expandProperties);
        },
        getOrientationProperties: function () { return copy(orientationProperties, {}); },
        setOrientationProperties: function (p) { copy(p, orientationProperties); },
        getResizeProperties: function () { return copy(resizeProperties, {}); },
        setResizeProperties: function (p) { copy(p, resizeProperties); },
        getDefaultPosition: function () { return copy(defaultPosition, {}); },
        getCurrentPosition: function () { return copy(currentPosition, {}); },
        getScreenSize: function () { return copy(screenSize, {}); },
        getMaxSize: function () { return copy(maxSize, {}); }
    };

    window.pingerMraid = {
        // ('ready'), ('stateChange', state), ('viewableChange', 'YES'), ('sizeChange'), ('error')
        treatSDKCallbacks: function (event, value) {
            if (event == 'stateChange') {
                state = value;
                fire(event, [state]);
            } else if (event == 'viewableChange') {
                viewable = value == 'YES';
                fire(event, [viewable]);
            } else if (event == 'sizeChange') {
                fire(event, [currentPosition.width, currentPosition.height]);
            } else {
                fire(event, Array.prototype.slice.call(arguments, 1));
            }
        },
        setViewId: function (id) { viewId = id; },
        setSupportsSMS: function (b) { supported.sms = b; },
        setSupportsTel: function (b) { supported.tel = b; },
        setSupportsCalendar: function (b) { supported.calendar = b; },
        setDefaultPosition: function (x, y, width, height) { defaultPosition = {x: x, y: y, width: width, height: height}; },
        setCurrentPosition: function (x, y, width, height) { currentPosition = {x: x, y: y, width: width, height: height}; },
        setScreenSize: function (width, height) { screenSize = {width: width, height: height}; },
        setMaxSize: function (width, height) { maxSize = {width: width, height: height}; },
        sendMraidProperties: function () {
            window.Android.setMraidProperties(orientationProperties.forceOrientation, !!orientationProperties.allowOrientationChange,
                    !!expandProperties.useCustomClose, expandProperties.width, expandProperties.height, !!expandProperties.isModal);
        }
    };
})();
</script>
