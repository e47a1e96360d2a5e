/*
 * Wraps Google Analytics v4 behind a static builder, _ga, that collects a pending screen name and
 * event fields through chained setters. Sending creates and initialises the tracker lazily. It
 * sends the screen view if one is pending, then the event if a category is set, and clears the
 * event fields. Per-key screen stacks let a caller save the current screen with pushScreen and
 * resend it with popScreen. Tracker and _ga are static, so all callers share one pending hit
 * unless they use cloneObj.
 */
package com.renvimex.walkertouch;

import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.ArrayList;
import java.util.HashMap;

public class GA {
    private static TrackerBase _tracker = null;
    /**
     * Maps a caller key to its saved screen names; every access locks on this map.
     */
    private static HashMap<String, ArrayList<String>> _screenStack = new HashMap<String, ArrayList<String>>();

    public static void pushScreen(String guid) {
        synchronized (_screenStack) {
            if (_screenStack.get(guid) == null) {
                _screenStack.put(guid,new ArrayList<String>());
            }
            // Saves _current_screen, which keeps the last name passed to screen even after
            // sending; it may be null.
            _screenStack.get(guid).add(_ga._current_screen);
        }
    }

    public static void popScreen(String guid) {
        popScreen(guid,true);
    }

    public static void popScreen(String guid,boolean send) {
        synchronized (_screenStack) {
            ArrayList<String> stack = _screenStack.get(guid);
            if (stack == null)
                return;
            if (stack.size() > 0) {
                // Pops the latest screen; with send true it becomes the shared builder's pending
                // screen and is sent, together with any event fields already pending there.
                String sc = stack.remove(stack.size()-1);
                if (send)
                    _ga.screen(sc).send();
            }
        }
    }

    public static void clearScreen(String guid) {
        synchronized (_screenStack) {
            _screenStack.remove(guid);
        }
    }

    /**
     * Returns the shared builder itself, so setters called on it affect every other user.
     */
    public static GA_OBJ obj() {
        return _ga;
    }

    /**
     * An independent copy of the pending fields; setting fields on it leaves the shared builder
     * unchanged, though it still sends through the shared tracker.
     */
    public static GA_OBJ cloneObj() {
        return new GA_OBJ(_ga);
    }

    static void _log(String s) {
        log.i(s);
    }

    /**
     * Requires the tracker to exist, meaning initTracker or a send has run. The tracker object is
     * kept but re-initialised on the next send, and all pending fields are dropped.
     */
    public static void reset() {
        _tracker.reset();
        _ga = new GA_OBJ();
    }

    public static boolean isInited() {
        return _tracker != null && _tracker.isInited();
    }

    /**
     * Only the first call creates the tracker; it is initialised whenever it is not inited.
     */
    public static void initTracker() {
        if (_tracker == null) {
            _tracker = new GAV4();
        }
        if (!_tracker.isInited()) {
            _tracker.init();
        }
    }

    private interface TrackerBase {
        boolean isInited();
        void reset();
        void         init();
        void         send(GA_DATA d);
        void         sendView(String screen,GA_DATA d);
    }

    private static class GAV4 implements TrackerBase {
        private Tracker _analytics = null;

        @Override
        public boolean isInited() {
            if (_analytics != null)
                return true;
            else
                return false;
        }

        @Override
        public void reset() {
            // _tracker stays assigned, and initTracker calls init again on the next send
            // because this is null.
            _analytics = null;
        }

        @Override
        public void init() {
            if (_analytics == null) {
                GoogleAnalytics ga = GoogleAnalytics.getInstance(C.app);
                log.i("ga optout=" + ga.getAppOptOut());
                String gaAccount = MyApplication.GA_ACCOUNT[MyApplication.GA_ACCOUNT_MODE];
                log.i("track GA init: "+gaAccount);
                _analytics = ga.newTracker(gaAccount);
                log.i("_analytics="+_analytics);

                // Dry run keeps hits from going to Google Analytics, with a 10 s local dispatch
                // period instead of 120 s.
                if (!MyApplication.ENABLE_GA) {
                    log.i("GA dryrun");
                    ga.setLocalDispatchPeriod(10);
                    ga.setDryRun(true);
                } else {
                    log.i("GA run");
                    ga.setLocalDispatchPeriod(120);
                }

                if (MyApplication.ENABLE_CRASH_REPORT) {
                    log.i("enable Crash Report");
                    // Chains the reporter in front of the previous default handler, so crashes are
                    // reported and then handled as before.
                    Thread.setDefaultUncaughtExceptionHandler(new ExceptionReporter(_analytics,Thread.getDefaultUncaughtExceptionHandler(),C.app));
                }
            }
        }

        @Override
        public void send(GA_DATA d) {
            // Only non-null fields are set, so a missing label or value is left out of the hit.
            HitBuilders.EventBuilder b = new HitBuilders.EventBuilder();
            if (d.category != null)
                b.setCategory(d.category);
            if (d.action != null)
                b.setAction(d.action);
            if (d.label != null)
                b.setLabel(d.label);
            if (d.value != null)
                b.setValue(d.value);
            _analytics.send(b.build());
        }

        @Override
        public void sendView(String screen,GA_DATA d) {
            // Title and page are set on the tracker only for this view and cleared afterwards,
            // because values set on a tracker persist to later hits. The screen name is not
            // cleared, so following events carry it.
            _analytics.setScreenName(screen);
            if (d.title != null)
                _analytics.set(Fields.TITLE,d.title);
            if (d.page != null)
                _analytics.set(Fields.PAGE,d.page);

            HitBuilders.ScreenViewBuilder b = new HitBuilders.ScreenViewBuilder();
            _analytics.send(b.build());

            if (d.title != null)
                _analytics.set(Fields.TITLE,null);
            if (d.page != null)
                _analytics.set(Fields.PAGE,null);
		}

    }


    /**
     * Measurement Protocol parameter keys for Tracker.set: document title, document path, screen
     * name, app name and app id.
     */
    static class Fields {
        static final String TITLE = "&dt";
        static final String PAGE = "&dp";
        static final String SCREEN_NAME = "&cd";
        static final String APP_NAME = "&an";
        static final String APP_ID = "&aid";
    }

    public static class GA_DATA {
        String  category;
        String  action;
        String label;
        Long     value;

        String title;
        String page;

        public GA_DATA() {
        }

        /**
         * Copies each field into a new String or Long, so the copy shares no objects with the
         * source.
         */
        @SuppressWarnings("ConstantConditions")
        public GA_DATA(GA_DATA from) {
            category = from.category != null ? new String(from.category) : null;
            action = from.action != null ? new String(from.action) : null;
            label = from.label != null ? new String(from.label) : null;
            title = from.title != null ? new String(from.title) : null;
            page = from.page != null ? new String(from.page) : null;
            value = from.value != null ? new Long(from.value) : null;
        }

        public GA_DATA(String category,String action,String label,Long value) {
            this.category = category;
            this.action   = action;
            this.label    = label;
            this.value    = value;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void clear() {
            category = action = label = null;
            value  = null;
            title = page = null;
        }

        @Override
        public String toString() {
            return "category="+category+" action="+action+" label="+label+" title="+title+" page="+page+" value="+value;
        }
    }

    public static class GA_OBJ {
        private GA_DATA _ga = new GA_DATA();

        private String _prev_screen = null;
        private String _current_screen = null;
        private String _screen = null;

        public GA_OBJ() {
        }

        public GA_OBJ(GA_OBJ other) {
            _log("track: GA clone");
            _prev_screen = other._prev_screen!=null ? new String(other._prev_screen) : null;
            _current_screen = other._current_screen!=null ? new String(other._current_screen) : null;
            _screen = other._screen!=null ? new String(other._screen) : null;
            _ga     = new GA_DATA(other._ga);
        }

        public GA_OBJ screen(String screen) {
            _log("track: set screen "+screen);
            _current_screen = screen;
            // A screen set twice before sending is only logged; the later name replaces the
            // earlier one.
            if (_screen != null) {
                _log("track: warning _screen="+_screen);
            }
            _screen = screen;
            return this;
        }

        public GA_OBJ category(String category) {
            _log("track: set category "+category);
            _ga.category = category;
            return this;
        }

        public GA_OBJ action(String action) {
            _log("track: set action "+action);
            _ga.action = action;
            return this;
        }
        public GA_OBJ label(String label) {
            _log("track: set label "+label);
            _ga.label = label;
            return this;
        }

        public GA_OBJ value(Long value) {
            _log("track: set value "+value);
            _ga.value = value;
            return this;
        }

        public GA_OBJ title(String title) {
            _log("track: set title "+title);
            _ga.title = title;
            return this;
        }

        public GA_OBJ page(String page) {
            _log("track: set page "+page);
            _ga.page = page;
            return this;
        }

        /**
         * Sends any pending screen view first, then d as an event. If the tracker is not inited,
         * nothing is sent and the pending screen stays.
         */
        public void send(GA_DATA d) {
            initTracker();
            if (!_tracker.isInited())
                return;
            
            sendView();

            log.i("track: sendEvent "+d);
            if (d != null) {
                _tracker.send(d);
                send_aws();
            }
        }

        private void sendView() {
            initTracker();
            if (!_tracker.isInited())
                return;
            
            log.i("track: sendView "+_screen);
            // Clearing _screen after sending makes each screen view go out once; _prev_screen
            // keeps the name.
            if (_screen != null) {
                _tracker.sendView(_screen, _ga);
                _prev_screen = _screen;
                _screen = null;
                send_aws();
            }
        }

        /**
         * The inner send runs sendView again, which does nothing since _screen was just cleared.
         * The event fields are cleared even when nothing was sent.
         */
        public void send() {
            sendView();
            if (_ga.category != null) {
                send(_ga);
            }
            _ga.clear();
        }

        public void reset() {
            _ga.clear();
        }

        private void send_aws() {
        }
    }

    /**
     * The shared builder that obj returns and that pushScreen and popScreen read and drive; reset
     * replaces it.
     */
    private static GA_OBJ _ga = new GA_OBJ();
}
