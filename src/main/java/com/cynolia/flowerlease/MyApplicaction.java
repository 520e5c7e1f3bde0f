/*
 * Keeps process-wide state in one static Controller that any screen reaches through getController:
 * the member's id, name and face image, a client id, and the last latitude and longitude. The
 * Controller also owns one ActivityManager. Screens push themselves in onCreate and pop in
 * onDestroy, as NavigationAty does, so popAllActivity can finish whatever is still open. onCreate
 * replaces the Controller right after the library setup call.
 */
package com.cynolia.flowerlease;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.Stack;

import org.xutils.x;

/**
 * The application: sets up xUtils and holds the signed-in member and the open activities.
 */
public class MyApplicaction extends Application {
    /**
     * Assigned at class load, so getController never returns null, even before onCreate swaps in a
     * new instance.
     */
    private static Controller controller = new Controller();

    @Override
    public void onCreate() {
        super.onCreate();
        x.Ext.init(this);
        controller = new Controller();
    }

    public static Controller getController() {
        return controller;
    }

    /**
     * What the screens share: the member, the push client id, the last known position.
     */
    public static class Controller {
        private final ActivityManager activityManager = new ActivityManager();
        private String memberid = "";
        private String clientid = "";
        private String name = "";
        private String faceimg = "";
        private String unionid = "";
        /**
         * Starts at -1, the string fields start empty, and lat and lng start at 0.0; NavigationAty
         * reads 0.0 as no known position.
         */
        private int logintype = -1;
        private double lat;
        private double lng;

        public ActivityManager getActivityManager() {
            return activityManager;
        }

        public String getMemberid() {
            return memberid;
        }

        public void setMemberid(String memberid) {
            this.memberid = memberid;
        }

        public String getClientid() {
            return clientid;
        }

        public void setClientid(String clientid) {
            this.clientid = clientid;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getFaceimg() {
            return faceimg;
        }

        public void setFaceimg(String faceimg) {
            this.faceimg = faceimg;
        }

        public void setUnionid(String unionid) {
            this.unionid = unionid;
        }

        public void setLogintype(int logintype) {
            this.logintype = logintype;
        }

        public double getLat() {
            return lat;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public double getLng() {
            return lng;
        }

        public void setLng(double lng) {
            this.lng = lng;
        }
    }

    /**
     * The activities that are open, oldest first.
     */
    public static class ActivityManager {
        private final Stack<Activity> activities = new Stack<>();

        public void pushActivity(Activity activity) {
            activities.add(activity);
        }

        public void popActivity(Activity activity) {
            // Drops only the first matching entry; an activity that is not on the stack is
            // ignored.
            activities.remove(activity);
        }

        /** Finishes every open activity. */
        public void popAllActivity() {
            popAllActivityExceptOne(null);
        }

        /** Finishes every open activity but those of the given class. */
        public void popAllActivityExceptOne(Class<?> keep) {
            // Iterates over a copy because removing from the stack while looping over it directly
            // would throw ConcurrentModificationException. Classes are compared exactly, so a
            // subclass of keep is still finished.
            for (Activity activity : new ArrayList<>(activities)) {
                if (keep == null || !keep.equals(activity.getClass())) {
                    activity.finish();
                    activities.remove(activity);
                }
            }
        }
    }
}
