/*
 * Stores the app's settings, user profile fields, module ids, timestamps and flags as keyed values
 * in two SharedPreferences files: the main store in prefs and a second store in tempPrefs. Each
 * setter opens a fresh editor on one store, puts one key, and writes it out; each getter reads the
 * same key with a fixed default for when it is absent. User profile strings pass through
 * sanitizeValue on write and sanitize on read. setInvalidToken ties the class to the rest of the
 * app: it calls resetAppData, which clears the main store but first saves and then restores the
 * action id, login configuration and FCM token, and then restarts at SplashActivity.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.application.beans.Actions;
import com.application.ui.activity.SplashActivity;
import com.application.utils.ApplicationLoader;

import java.io.File;
import java.util.Calendar;

/**
 * Turns off the lint check that flags commit() in place of apply(); nearly every setter here calls
 * commit(), so the write is on disk before the setter returns.
 */
@SuppressLint("ApplySharedPref")
public class AppPreferences {
  /**
   * Reassigned by every setter that writes through it, to an editor on prefs or, for
   * setCourseQuizAttempt, on tempPrefs, so between calls it only holds the editor of the most
   * recent such write.
   */
  public SharedPreferences.Editor editor;
  public SharedPreferences prefs;
  /**
   * Second store. The clear() in resetAppData runs on prefs through getPrefs, so keys here, such
   * as the temp user id, the app-rated flag and the invalid-token flag, are not removed by that
   * step.
   */
  public SharedPreferences tempPrefs;
  public SharedPreferences.Editor tempEditor;
  /**
   * Wall-clock milliseconds of the last invalid-token redirect. It starts at 0, so the first
   * redirect always passes the 8000 ms check, because any current time is far larger than 8000.
   */
  public long lastRedirectTime = 0;

  /**
   * getSharedPreferences returns the same object for the same file name within a process, so every
   * AppPreferences built from any Context reads and writes the same two stores.
   */
  public AppPreferences(Context context) {
    // replaceAll takes a regex, so "." matches every character and the prefix ends up empty
    prefs =
        context.getSharedPreferences(
            "com.example.app".replaceAll(".", "") + "Cache", Context.MODE_PRIVATE);
    tempPrefs =
        context.getSharedPreferences(
            "com.example.app".replaceAll(".", "") + "tempCache", Context.MODE_PRIVATE);
  }

  public void setSyncFrequency(int syncFrequency) {
    editor = prefs.edit();
    editor.putInt("mSyncFrequency", syncFrequency);
    editor.commit();
  }

  public String getBirthdayYear() {
    return prefs.getString("BirthdayYear", null);
  }

  public void setBirthdayYear(String birthdayYear) {
    editor = prefs.edit();
    editor.putString("BirthdayYear", birthdayYear);
    editor.commit();
  }

  /**
   * Returns 30 until setSyncFrequency has stored a value under "mSyncFrequency".
   */
  public int getSyncFrequency() {
    return prefs.getInt("mSyncFrequency", 30);
  }

  /**
   * setNotificationUnreadCount also calls this with true whenever the unread count changes, so the
   * flag marks a pending unread update.
   */
  public void setUnreadTagCall(boolean unreadTagCall) {
    editor = prefs.edit();
    editor.putBoolean("UnreadTagCall", unreadTagCall);
    editor.apply();
    editor.commit();
  }

  public boolean isUnreadTagCall() {
    return prefs.getBoolean("UnreadTagCall", false);
  }

  public void setMPINState(int mpinState) {
    editor = prefs.edit();
    editor.putInt("mLastMPINState", mpinState);
    editor.commit();
  }

  /**
   * The key is built per video, so videoId "42" is stored under "setPositionVideoView42", and
   * getVideoPosition reads the same key. A null id becomes the literal text "null" in the key.
   */
  public void setVideoPosition(String videoId, long position) {
    Logger.log("VIDEOSAVEDURATION", videoId + " : " + position);
    editor = prefs.edit();
    editor.putLong("setPositionVideoView" + videoId, position);
    editor.commit();
  }

  public boolean isAnyDoNotification() {
    return prefs.getBoolean("isAnyDoNotification", true);
  }

  public void setAnyDoNotification(boolean isAnyToDoNotification) {
    editor = prefs.edit();
    editor.putBoolean("isAnyDoNotification", isAnyToDoNotification);
    editor.commit();
  }

  public void setAccessToken(String accessToken) {
    editor = prefs.edit();
    editor.putString("accessToken", accessToken);
    editor.commit();
  }

  public void setStopSyncAtSleepingHours(boolean stopSyncAtSleepingHours) {
    editor = prefs.edit();
    editor.putBoolean("mIsStopSyncAtSleepingHours", stopSyncAtSleepingHours);
    editor.commit();
  }

  public String getAccessToken() {
    return prefs.getString("accessToken", null);
  }

  public boolean isMisCropWork() {
    return prefs.getBoolean("misCropWork", true);
  }

  public void setMisCropWork(boolean misCropWork) {
    editor = prefs.edit();
    editor.putBoolean("misCropWork", misCropWork);
    editor.commit();
  }

  public boolean isFireStoreAllowed() {
    return prefs.getBoolean("IsFireStoreAllowed", false);
  }

  public String getUserType() {
    return prefs.getString("_userType_", "existing");
  }

  public void setFireStoreAllowed(String fireStoreAllowed) {
    // Only "true" or "1", compared without case, give true; "TRUE" gives true, while "yes" or "0"
    // give false. A null argument throws NullPointerException here, before anything is written.
    boolean isFireStoreAllowed = (fireStoreAllowed.equalsIgnoreCase("true") || fireStoreAllowed.equalsIgnoreCase("1"));
    editor = prefs.edit();
    editor.putBoolean("IsFireStoreAllowed", isFireStoreAllowed);
    editor.apply();
    editor.commit();
  }

  public void setEmployeeBrand(String employeeBrand) {
    editor = prefs.edit();
    editor.putString("EmployeeBrand", employeeBrand);
    editor.commit();
  }

  public int getModuleIdCertificate() {
    // -1 is the value returned when no id has been stored; the other ModuleId getters below use
    // the same -1 default.
    return prefs.getInt("ModuleIdCertificate", -1);
  }

  public int getModuleIdRecruitment() {
    return prefs.getInt("ModuleIdRecruitment", -1);
  }

  public void setModuleIdRecruitment(int moduleIdRecruitment) {
    editor = prefs.edit();
    editor.putInt("ModuleIdRecruitment", moduleIdRecruitment);
    editor.commit();
  }

  public int getModuleIdEventAttendance() {
    return prefs.getInt("ModuleIdEventAttendance", -1);
  }

  public void setModuleIdEventAttendance(int moduleIdEventAttendance) {
    editor = prefs.edit();
    editor.putInt("ModuleIdEventAttendance", moduleIdEventAttendance);
    editor.commit();
  }

  public int getModuleIdFeedback() {
    return prefs.getInt("ModuleIdFeedback", -1);
  }

  public void setModuleIdFeedback(int moduleIdFeedback) {
    editor = prefs.edit();
    editor.putInt("ModuleIdFeedback", moduleIdFeedback);
    editor.commit();
  }

  public int getModuleIdEmailDeclaration() {
    return prefs.getInt("ModuleIdEmailDeclaration", -1);
  }

  public void setModuleIdEmailDeclaration(int moduleIdEmailDeclaration) {
    editor = prefs.edit();
    editor.putInt("ModuleIdEmailDeclaration", moduleIdEmailDeclaration);
    editor.commit();
  }

  public int getModuleIdTraining() {
    return prefs.getInt("ModuleIdTraining", -1);
  }

  public void setModuleIdTraining(int moduleIdTraining) {
    editor = prefs.edit();
    editor.putInt("ModuleIdTraining", moduleIdTraining);
    editor.commit();
  }

  public int getModuleIdKnowledgeBank() {
    return prefs.getInt("ModuleIdKnowledgeBank", -1);
  }

  public void setModuleIdKnowledgeBank(int moduleIdKnowledgeBank) {
    editor = prefs.edit();
    editor.putInt("ModuleIdKnowledgeBank", moduleIdKnowledgeBank);
    editor.commit();
  }

  public int getModuleIdAssessment() {
    return prefs.getInt("ModuleIdAssessment", -1);
  }

  public void setModuleIdAssessment(int moduleIdAssessment) {
    editor = prefs.edit();
    editor.putInt("ModuleIdAssessment", moduleIdAssessment);
    editor.commit();
  }

  public int getModuleIdAward() {
    return prefs.getInt("ModuleIdAward", -1);
  }

  public void setModuleIdAward(int moduleIdAward) {
    editor = prefs.edit();
    editor.putInt("ModuleIdAward", moduleIdAward);

    editor.commit();
  }

  public int getModuleIdSalesAssist() {
    return prefs.getInt("ModuleIdSalesAssist", -1);
  }

  public int getModuleIdEvent() {
    return prefs.getInt("ModuleIdEvent", -1);
  }

  public void setModuleIdEvent(int moduleIdEvent) {
    editor = prefs.edit();
    editor.putInt("ModuleIdEvent", moduleIdEvent);
    editor.commit();
  }

  public void setModuleIdSalesAssist(int moduleIdSalesAssist) {
    editor = prefs.edit();
    editor.putInt("ModuleIdSalesAssist", moduleIdSalesAssist);
    editor.commit();
  }

  public int getModuleIdTodo() {
    return prefs.getInt("ModuleIdTodo", -1);
  }

  public void setModuleIdTodo(int moduleIdTodo) {
    editor = prefs.edit();
    editor.putInt("ModuleIdTodo", moduleIdTodo);
    editor.commit();
  }

  public int getModuleIdTarget() {
    return prefs.getInt("ModuleIdTarget", -1);
  }

  public void setModuleIdTarget(int moduleIdTarget) {
    editor = prefs.edit();
    editor.putInt("ModuleIdTarget", moduleIdTarget);
    editor.commit();
  }

  public int getModuleIdMobcast() {
    return prefs.getInt("ModuleIdMobcast", -1);
  }

  public void setModuleIdMobcast(int moduleIdMobcast) {
    editor = prefs.edit();
    editor.putInt("ModuleIdMobcast", moduleIdMobcast);
    editor.commit();
  }

  public int getModuleIdBroadcast() {
    return prefs.getInt("ModuleIdBroadcast", -1);
  }

  public void setModuleIdBroadcast(int moduleIdBroadcast) {
    editor = prefs.edit();
    editor.putInt("ModuleIdBroadcast", moduleIdBroadcast);
    editor.apply();
    editor.commit();
  }

  public int getModuleIdBirthday() {
    return prefs.getInt("ModuleIdBirthday", -1);
  }

  public int getModuleIdCustomTodo() {
    return prefs.getInt("ModuleIdCustomTodo", -1);
  }

  public void setModuleIdCustomTodo(int moduleIdCustomTodo) {
    editor = prefs.edit();
    editor.putInt("ModuleIdCustomTodo", moduleIdCustomTodo);
    editor.commit();
  }

  public int getModuleIdCustomTodoApproval() {
    return prefs.getInt("ModuleIdCustomTodoApproval", -1);
  }

  public void setModuleIdCustomTodoApproval(int moduleIdCustomTodoApproval) {
    editor = prefs.edit();
    editor.putInt("ModuleIdCustomTodoApproval", moduleIdCustomTodoApproval);
    editor.commit();
  }

  public int getModuleIdConference() {
    return prefs.getInt("ModuleIdConference", -1);
  }

  public void setModuleIdConference(int moduleIdConference) {
    editor = prefs.edit();
    editor.putInt("ModuleIdConference", moduleIdConference);
    editor.commit();
  }

  public int getModuleIdRcu() {
    // The stored key is "ModuleIdRCU", in capitals unlike the method name. Keys are
    // case-sensitive, so any other code reading this value must use that exact spelling.
    return prefs.getInt("ModuleIdRCU", -1);
  }

  public void setModuleIdRcu(int moduleIdRcu) {
    editor = prefs.edit();
    editor.putInt("ModuleIdRCU", moduleIdRcu);
    editor.commit();
  }

  public int getModuleIdCustomLeaderboard() {
    return prefs.getInt("ModuleIdCustomLeaderboard", -1);
  }

  public void setModuleIdCustomLeaderboard(int moduleIdCustomLeaderboard) {
    editor = prefs.edit();
    editor.putInt("ModuleIdCustomLeaderboard", moduleIdCustomLeaderboard);
    editor.commit();
  }

  public void setUserEmployeeId(String userEmployeeId) {
    editor = prefs.edit();
    // sanitizeValue currently returns its argument, so the id is stored exactly as passed;
    // getUserEmployeeId reverses it with sanitize.
    userEmployeeId = sanitizeValue(userEmployeeId);
    editor.putString("userEmployeeId", userEmployeeId);
    editor.commit();
  }

  public void setUserId(String userId) {
    editor = prefs.edit();
    userId = sanitizeValue(userId);
    editor.putString("_userId_", userId);
    editor.commit();
  }

  public void setUserName(String userName) {
    editor = prefs.edit();
    userName = sanitizeValue(userName);
    editor.putString("_userName_", userName);
    editor.commit();
  }

  public void setUserDisplayName(String userDisplayName) {
    editor = prefs.edit();
    userDisplayName = sanitizeValue(userDisplayName);
    editor.putString("userDisplayName", userDisplayName);
    editor.commit();
  }

  public void setUserDesignation(String userDesignation) {
    editor = prefs.edit();
    // Unlike the neighbouring profile setters, this value does not pass through sanitizeValue, so
    // a later change to that method would not reach it.
    editor.putString("userDesignation", userDesignation);
    editor.commit();
  }

  public void setUserEmailAddress(String userEmailAddress) {
    editor = prefs.edit();
    userEmailAddress = sanitizeValue(userEmailAddress);
    editor.putString("userEmailAddress", userEmailAddress);
    editor.commit();
  }

  public boolean isRefreshMobcastWithNewDataAvail() {
    return prefs.getBoolean("mRefreshMobcastWithNewDataAvail", false);
  }

  public void setRefreshMobcastWithNewDataAvail(boolean refreshMobcastWithNewDataAvail) {
    editor = prefs.edit();
    editor.putBoolean("mRefreshMobcastWithNewDataAvail", refreshMobcastWithNewDataAvail);
    editor.commit();
  }

  public void setLoginConfiguration(String loginConfiguration) {
    editor = prefs.edit();
    editor.putString("LoginConfiguration", loginConfiguration);
    editor.commit();
  }

  public void setMetaProductLibrary(String metaProductLibrary) {
    editor = prefs.edit();
    editor.putString("metaProductLibrary", metaProductLibrary);
    editor.commit();
  }

  public void setModuleConfig(String moduleConfig) {
    editor = prefs.edit();
    editor.putString("ModuleConfig", moduleConfig);
    editor.commit();
  }

  public String getUserId() {
    // Returns null when no id is stored; otherwise the value passes through sanitize, the
    // read-side counterpart of sanitizeValue in setUserId.
    String userId = prefs.getString("_userId_", null);
    userId = userId != null ? sanitize(userId) : null;
    return userId;
  }

  public String getUserName() {
    String userName = prefs.getString("_userName_", null);
    userName = userName != null ? sanitize(userName) : null;
    return userName;
  }

  public void setUserRole(String userRole) {
    editor = prefs.edit();
    editor.putString("UserRole", userRole);
    editor.commit();
  }

  public boolean isDownloadAndNotify() {
    return prefs.getBoolean("mDownloadAndNotify", true);
  }

  public void setDownloadAndNotify(boolean downloadAndNotify) {
    editor = prefs.edit();
    editor.putBoolean("mDownloadAndNotify", downloadAndNotify);
    editor.commit();
  }

  public boolean isShowBirthdayAnimation() {
    return prefs.getBoolean("ShowBirthdayAnimation", false);
  }

  public void setShowBirthdayAnimation(boolean showBirthdayAnimation) {
    editor = prefs.edit();
    editor.putBoolean("ShowBirthdayAnimation", showBirthdayAnimation);
    editor.commit();
  }

  public int getTAppTheme() {
    // "TAppTheme" is a separate key from "AppTheme" read by getAppTheme; both default to 5 but are
    // stored and changed independently.
    return prefs.getInt("TAppTheme", 5);
  }

  public void setEmployeeSupervisor(String employeeSupervisor) {
    editor = prefs.edit();
    editor.putString("EmployeeSupervisor", employeeSupervisor);
    editor.commit();
  }

  public boolean isBirthdayNotificationMute() {
    return prefs.getBoolean("setBirthdayNotificationMute", false);
  }

  public void setBirthdayNotificationMute(boolean birthdayNotificationMute) {
    editor = prefs.edit();
    editor.putBoolean("setBirthdayNotificationMute", birthdayNotificationMute);
    editor.commit();
  }

  public void setTAppTheme(int themeType) {
    editor = prefs.edit();
    editor.putInt("TAppTheme", themeType);
    editor.commit();
  }

  public void setDevScreenSchotEnableMode(boolean devScreenSchotEnableMode) {
    editor = prefs.edit();
    editor.putBoolean("mDevScreenSchotEnableMode", devScreenSchotEnableMode);
    editor.commit();
  }

  public boolean isCourseQuizAttempt() {
    return tempPrefs.getBoolean("courseQuizeAttempt", false);
  }

  public void setCourseQuizAttempt(boolean courseQuizAttempt) {
    // This setter writes through the shared editor field, not tempEditor, so afterwards that field
    // holds an editor on tempPrefs rather than on prefs.
    editor = tempPrefs.edit();
    editor.putBoolean("courseQuizeAttempt", courseQuizAttempt);
    editor.commit();
  }

  public boolean isInvalidToken() {
    return tempPrefs.getBoolean("isInValidToken", false);
  }

  public void setInvalidToken(boolean isInValidToken) {
    // Only a true argument can trigger the reset and restart; false just records the flag below.
    if (isInValidToken) {
      long currentTime = Calendar.getInstance().getTimeInMillis();
      // Reset and restart from the splash screen at most once every 8 seconds
      if ((currentTime - lastRedirectTime) > 8000) {
        lastRedirectTime = currentTime;
        // Runs through the instance held by ApplicationLoader rather than this object, then
        // FileUtils clears app data and deletes the folder at PathConstants.APP_FOLDER_PATH.
        ApplicationLoader.getInstance().getAppPreferences().resetAppData();
        FileUtils.clearAppData();
        FileUtils.deleteDirectory(new File(PathConstants.APP_FOLDER_PATH));

        // The activity is started from the application context, which has no task of its own, so
        // FLAG_ACTIVITY_NEW_TASK is required; FLAG_ACTIVITY_CLEAR_TASK removes the existing task
        // so Back does not return to screens from before the reset.
        Intent intent = new Intent(ApplicationLoader.getAppContext(), SplashActivity.class);
        intent.setFlags(
            Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        ApplicationLoader.getAppContext().startActivity(intent);
      }
    }
    // Written after the redirect step and regardless of whether it ran, so the stored flag always
    // matches the argument of the latest call.
    tempEditor = tempPrefs.edit();
    tempEditor.putBoolean("isInValidToken", isInValidToken);
    tempEditor.commit();
  }

  public boolean isCooldownElapsed(String key, int minutes) {
    // getLastHit returns 0 when setLastHitNow has never stamped this key, which the branch below
    // treats as elapsed.
    long lastHit = this.getLastHit(key);
    long currentTime = Calendar.getInstance().getTimeInMillis();
    if (lastHit == 0) {
      return true; // first time
    } else return currentTime >= (lastHit + minutes * 60 * 1000);
  }

  public void setLastHitNow(String key) {
    // Stores the current wall-clock time under "LastHit_" + key, the same key that getLastHit and
    // isCooldownElapsed read.
    long currentTime = Calendar.getInstance().getTimeInMillis();
    editor = prefs.edit();
    editor.putLong("LastHit_" + key, currentTime);
    editor.apply();
    editor.commit();
  }

  public final long getLastHit(String key) {
    return prefs.getLong("LastHit_" + key, 0);
  }

  public String getFcmRegistrationToken() {
    // Returns null when no token is stored; resetAppData relies on this getter to carry the token
    // across its clear.
    String fcmRegistrationToken = prefs.getString("FCMRegistrationToken", null);
    fcmRegistrationToken = fcmRegistrationToken != null ? sanitize(fcmRegistrationToken) : null;
    return fcmRegistrationToken;
  }

  /**
   * Stored under "FCMRegistrationToken", which resetAppData reads and restores.
   */
  public void setFcmRegistrationToken(String fcmRegistrationToken) {
    editor = prefs.edit();
    fcmRegistrationToken = sanitizeValue(fcmRegistrationToken);
    editor.putString("FCMRegistrationToken", fcmRegistrationToken);
    editor.commit();
  }

  public String getApplicationActionId() {
    // "{}" is returned when nothing is stored, and resetAppData compares against that exact text
    // to decide whether an action id exists to restore.
    return prefs.getString("ApplicationActionId", "{}");
  }

  public void setApplicationActionId(String applicationActionId) {
    editor = prefs.edit();
    editor.putString("ApplicationActionId", applicationActionId);
    editor.commit();
  }

  public String getApplicationManagerDashboard() {
    return prefs.getString("ApplicationManagerDashboard", "{}");
  }

  public void setApplicationManagerDashboard(String applicationManagerDashboard) {
    editor = prefs.edit();
    editor.putString("ApplicationManagerDashboard", applicationManagerDashboard);
    editor.commit();
  }

  public void setEventDeclineReason(String eventDeclineReason) {
    editor = prefs.edit();
    editor.putString("mEventDeclineReason", eventDeclineReason);
    editor.commit();
  }

  public String getEventDeclineReason() {
    return prefs.getString("mEventDeclineReason", null);
  }

  public String getPostTags() {
    return prefs.getString("PostTags", null);
  }

  public void setPostTags(String postTags) {
    editor = prefs.edit();
    editor.putString("PostTags", postTags);
    editor.commit();
  }

  public String getDiscussionForumTag(String forumId) {
    // Tags are kept per forum under "DiscussionForumTag" + forumId, so forum "7" uses key
    // "DiscussionForumTag7"; an unknown forum gives an empty string, not null.
    return prefs.getString("DiscussionForumTag" + forumId, "");
  }

  public void setDiscussionForumTag(String forumId, String forumTag) {
    editor = prefs.edit();
    editor.putString("DiscussionForumTag" + forumId, forumTag);
    editor.commit();
  }

  public String getAwardMessage() {
    return prefs.getString("mAwardMessage", null);
  }

  public void setAwardMessage(String awardMessage) {
    editor = prefs.edit();
    editor.putString("mAwardMessage", awardMessage);
    editor.commit();
  }

  public String getRcuSaveDrafts() {
    return prefs.getString("mRCUSaveDrafts", null);
  }

  public void setRcuSaveDrafts(String rcuSaveDrafts) {
    editor = prefs.edit();
    editor.putString("mRCUSaveDrafts", rcuSaveDrafts);
    editor.commit();
  }

  public String getCbToken() {
    return prefs.getString("cbA78h2whbjacTych", null);
  }

  public void setCbToken(String cbToken) {
    editor = prefs.edit();
    editor.putString("cbA78h2whbjacTych", cbToken);
    editor.commit();
  }

  public void setEmployeeStore(String employeeStore) {
    editor = prefs.edit();
    editor.putString("EmployeeStore", employeeStore);
    editor.commit();
  }

  public int getNotificationId() {
    return prefs.getInt("NotificationId", 434);
  }

  public void setNotificationId(int notificationId) {
    editor = prefs.edit();
    editor.putInt("NotificationId", notificationId);
    editor.commit();
  }

  public int getNotificationUnreadCount() {
    return prefs.getInt("NotificationUnreadCount", 0);
  }

  public void setNotificationUnreadCount(int notificationUnreadCount) {
    // The previous count must be read before the write below, or the comparison would always see
    // the new value.
    int previousCount = getNotificationUnreadCount();

    editor = prefs.edit();
    editor.putInt("NotificationUnreadCount", notificationUnreadCount);
    editor.apply();
    editor.commit();

    // Example: previous 3 and new 5 set the unread flag to true; previous 3 and new 3 leave it
    // unchanged. This path never sets the flag back to false.
    if (notificationUnreadCount != previousCount) {
      ApplicationLoader.getInstance().getAppPreferences().setUnreadTagCall(true);
    }
  }

  public String getFeedbackTypes() {
    return tempPrefs.getString("mFeedbackTypes", null);
  }

  public void setFeedbackTypes(String feedbackTypes) {
    tempEditor = tempPrefs.edit();
    tempEditor.putString("mFeedbackTypes", feedbackTypes);
    // Only apply() is called here, so the disk write happens in the background, while
    // getFeedbackTypes sees the new value in memory straight away.
    tempEditor.apply();
  }

  public int getAppTheme() {
    return prefs.getInt("AppTheme", 5);
  }

  public void setAppTheme(int appTheme) {
    editor = prefs.edit();
    editor.putInt("AppTheme", appTheme);
    editor.commit();
  }

  public String getBirthdayNotifyAt() {
    return prefs.getString("birthdayNotifyAt", "9:00 am");
  }

  public String getUserMPIN() {
    // Returns null when no MPIN is stored; the temp MPIN below is stored under its own key,
    // "userTempMPIN".
    String userMPIN = prefs.getString("userMPIN", null);
    userMPIN = userMPIN != null ? sanitize(userMPIN) : null;
    return userMPIN;
  }

  public void setUserMPIN(String userMPIN) {
    editor = prefs.edit();
    userMPIN = sanitizeValue(userMPIN);
    editor.putString("userMPIN", userMPIN);
    editor.commit();
  }

  public boolean isFingerPrintUnlockEnable() {
    return prefs.getBoolean("setFingerPrintUnlockEnable", true);
  }

  public void setFingerPrintUnlockEnable(boolean fingerPrintUnlockEnable) {
    editor = prefs.edit();
    editor.putBoolean("setFingerPrintUnlockEnable", fingerPrintUnlockEnable);
    editor.commit();
  }

  public String getUserTempMPIN() {
    String userTempMPIN = prefs.getString("userTempMPIN", null);
    userTempMPIN = userTempMPIN != null ? sanitize(userTempMPIN) : null;
    return userTempMPIN;
  }

  public void setUserTempMPIN(String userTempMPIN) {
    editor = prefs.edit();
    userTempMPIN = sanitizeValue(userTempMPIN);
    editor.putString("userTempMPIN", userTempMPIN);
    editor.commit();
  }

  public boolean isResetRequestUsingTempPin() {
    return prefs.getBoolean("isResetRequestUsingTempPin", false);
  }

  public void setResetRequestUsingTempPin(boolean isResetRequestUsingTempPin) {
    editor = prefs.edit();
    editor.putBoolean("isResetRequestUsingTempPin", isResetRequestUsingTempPin);
    editor.commit();
  }

  public String getUserMobileNumber() {
    String userMobileNumber = prefs.getString("userMobileNumber", null);
    userMobileNumber = userMobileNumber != null ? sanitize(userMobileNumber) : null;
    return userMobileNumber;
  }

  public void setUserMobileNumber(String userMobileNumber) {
    editor = prefs.edit();
    userMobileNumber = sanitizeValue(userMobileNumber);
    editor.putString("userMobileNumber", userMobileNumber);
    editor.commit();
  }

  public String getUserEmployeeId() {
    String userEmployeeId = prefs.getString("userEmployeeId", null);
    userEmployeeId = userEmployeeId != null ? sanitize(userEmployeeId) : null;
    return userEmployeeId;
  }

  public String getUserEmailAddress() {
    String userEmailAddress = prefs.getString("userEmailAddress", null);
    userEmailAddress = userEmailAddress != null ? sanitize(userEmailAddress) : null;
    return userEmailAddress;
  }

  public String getUserProfileImageLink() {
    String userProfileImageLink = prefs.getString("userProfileImageLink", null);
    userProfileImageLink = userProfileImageLink != null ? sanitize(userProfileImageLink) : null;
    return userProfileImageLink;
  }

  public void setUserProfileImageLink(String userProfileImageLink) {
    editor = prefs.edit();
    userProfileImageLink = sanitizeValue(userProfileImageLink);
    editor.putString("userProfileImageLink", userProfileImageLink);
    editor.commit();
  }

  public void setUserProfileImagePath(String userProfileImagePath) {
    editor = prefs.edit();
    userProfileImagePath = sanitizeValue(userProfileImagePath);
    editor.putString("userProfileImagePath", userProfileImagePath);
    editor.commit();
  }

  public String getUserQrCodeImageLink() {
    String userQrCodeImageLink = prefs.getString("userQRCodeImageLink", null);
    userQrCodeImageLink = userQrCodeImageLink != null ? sanitize(userQrCodeImageLink) : null;
    return userQrCodeImageLink;
  }

  public void setUserQrCodeImageLink(String userQrCodeImageLink) {
    editor = prefs.edit();
    userQrCodeImageLink = sanitizeValue(userQrCodeImageLink);
    editor.putString("userQRCodeImageLink", userQrCodeImageLink);
    editor.commit();
  }

  public String getUserDisplayName() {
    String userDisplayName = prefs.getString("userDisplayName", null);
    userDisplayName = userDisplayName != null ? sanitize(userDisplayName) : null;
    return userDisplayName;
  }

  public void setUserLocation(String userLocation) {
    editor = prefs.edit();
    userLocation = sanitizeValue(userLocation);
    editor.putString("userLocation", userLocation);
    editor.commit();
  }

  public void setUserLob(String userLob) {
    editor = prefs.edit();
    editor.putString("UserLOB", userLob);
    editor.commit();
  }

  public String getUserDoj() {
    String userDoj = prefs.getString("userDOJ", null);
    userDoj = userDoj != null ? sanitize(userDoj) : null;
    return userDoj;
  }

  public void setUserDoj(String userDoj) {
    editor = prefs.edit();
    userDoj = sanitizeValue(userDoj);
    editor.putString("userDOJ", userDoj);
    editor.commit();
  }

  public void setUserDob(String userDob) {
    editor = prefs.edit();
    userDob = sanitizeValue(userDob);
    editor.putString("userDOB", userDob);
    editor.commit();
  }

  public String getScormAuthToken() {
    // The default here is an empty string, so a missing key returns "" rather than null, unlike
    // the other sanitized getters.
    String scormAuthToken = prefs.getString("ScormAuthToken", "");
    scormAuthToken = scormAuthToken != null ? sanitize(scormAuthToken) : null;
    return scormAuthToken;
  }

  public void setScormAuthToken(String scormAuthToken) {
    editor = prefs.edit();
    scormAuthToken = sanitizeValue(scormAuthToken);
    editor.putString("ScormAuthToken", scormAuthToken);
    editor.commit();
  }

  public SharedPreferences getPrefs() {
    // Exposes the main store directly; resetAppData clears it through this accessor.
    return prefs;
  }

  public String getLoginConfiguration() {
    return prefs.getString("LoginConfiguration", "{}");
  }

  public boolean isAppCustomTextFont() {
    return prefs.getBoolean("isAppCustomTextFont", true);
  }

  public void setAppCustomTextFont(boolean customTextFont) {
    editor = prefs.edit();
    editor.putBoolean("isAppCustomTextFont", customTextFont);
    editor.commit();
  }

  public String getMetaProductLibrary() {
    return prefs.getString("metaProductLibrary", "{}");
  }

  public String getModuleConfig() {
    return prefs.getString("ModuleConfig", null);
  }

  public boolean isSyncAlarmService() {
    return prefs.getBoolean("isSyncAlarmService", false);
  }

  public boolean isChatSound() {
    return prefs.getBoolean("mChatSound", false);
  }

  public boolean isInteractiveLandscape() {
    return prefs.getBoolean("mIsInteractiveLandscape", true);
  }

  public void setInteractiveLandscape(boolean isInteractiveLandscape) {
    editor = prefs.edit();
    editor.putBoolean("mIsInteractiveLandscape", isInteractiveLandscape);
    editor.commit();
  }

  public void setRefreshTrainingWithNewDataAvail(boolean isRefreshWithNewDataAvail) {
    editor = prefs.edit();
    editor.putBoolean("mRefreshTrainingWithNewDataAvail", isRefreshWithNewDataAvail);
    editor.commit();
  }

  public String getBackUpOfflineReport() {
    return prefs.getString("mBackUpOfflineReport", null);
  }

  public void setBackUpOfflineReport(String backUpOfflineReport) {
    editor = prefs.edit();
    editor.putString("mBackUpOfflineReport", backUpOfflineReport);
    editor.commit();
  }

  public String getBackUpOfflineSync() {
    return prefs.getString("mBackUpOfflineSync", null);
  }

  public void setBackUpOfflineSync(String backUpOfflineSync) {
    editor = prefs.edit();
    editor.putString("mBackUpOfflineSync", backUpOfflineSync);
    editor.commit();
  }

  public String getAppLanguageCode() {
    return prefs.getString("appLanguageCode", "en");
  }

  public void setAppLanguageCode(String appLanguageCode) {
    editor = prefs.edit();
    editor.putString("appLanguageCode", appLanguageCode);
    editor.commit();
  }

  public String getAppLanguage() {
    return prefs.getString("appLanguage", "English");
  }

  public void setAppLanguage(String appLanguage) {
    editor = prefs.edit();
    editor.putString("appLanguage", appLanguage);
    editor.commit();
  }

  public int getPositionAudioPlay() {
    return prefs.getInt("setPositionAudioPlay", -1);
  }

  public void setPositionAudioPlay(int positionAudioPlay) {
    editor = prefs.edit();
    editor.putInt("setPositionAudioPlay", positionAudioPlay);
    editor.commit();
  }

  public long getVideoPosition(String videoId) {
    // Returns 0 for a video whose position was never saved, so playback starts at the beginning.
    long position = prefs.getLong("setPositionVideoView" + videoId, 0);
    Logger.log("VIDEOLOADDURATION", videoId + " : " + position);
    return position;
  }

  public String getConferenceViewId() {
    return prefs.getString("setViewIdConference", "-1");
  }

  public void setConferenceViewId(String viewId) {
    editor = prefs.edit();
    editor.putString("setViewIdConference", viewId);
    editor.commit();
  }

  public String getTodoManagerViewId() {
    return prefs.getString("setViewIdTodoManager", "-1");
  }

  public void setTodoManagerViewId(String viewId) {
    editor = prefs.edit();
    editor.putString("setViewIdTodoManager", viewId);
    editor.commit();
  }

  public void setAttemptedLoginNoOtp(boolean isAttemptedLoginNoOtp) {
    editor = prefs.edit();
    editor.putBoolean("isAttemptedToLoginDidntReceiveOTP", isAttemptedLoginNoOtp);
    editor.commit();
  }

  public void resetAppData() {
    // Both values are read before the clear below, which would otherwise wipe them.
    String applicationActionId = ApplicationLoader.getInstance().getAppPreferences().getApplicationActionId();
    String loginConfiguration = ApplicationLoader.getInstance().getAppPreferences().getLoginConfiguration();
    // "{}" is the getter's default for an absent id, so the JSON is parsed and passed to Actions
    // only when a real value was stored.
    if (!applicationActionId.equalsIgnoreCase("{}")) {
      Actions.getInstance().dataSetter((new JsonConverter().parse(applicationActionId)).toJsonObject());
    }
    // Captured before clearing so the token survives the reset; if it was null, writing null back
    // afterwards leaves the key absent, because putString with null removes the key.
    String fcmRegistrationToken = ApplicationLoader.getInstance().getAppPreferences().getFcmRegistrationToken();
    SharedPreferences.Editor prefsEditor = ApplicationLoader.getInstance().getAppPreferences().getPrefs().edit();
    prefsEditor.clear();
    prefsEditor.commit();
    // The action id and login configuration are restored only when an action id existed; without
    // one, the login configuration is lost along with everything else in prefs.
    if (!applicationActionId.equalsIgnoreCase("{}")) {
      Actions.getInstance().dataSetter((new JsonConverter().parse(applicationActionId)).toJsonObject());
      ApplicationLoader.getInstance().getAppPreferences().setApplicationActionId(applicationActionId);
      ApplicationLoader.getInstance().getAppPreferences().setLoginConfiguration(loginConfiguration);
    }
    ApplicationLoader.getInstance().getAppPreferences().setFcmRegistrationToken(fcmRegistrationToken);
    // Called last, after prefs has been cleared and the saved values written back.
    SessionCleaner.clear(ApplicationLoader.getAppContext());
  }

  public void setTempUserId(String userId) {
    // Stored in tempPrefs, so the clear() step in resetAppData does not remove it.
    tempEditor = tempPrefs.edit();
    tempEditor.putString("mTempUserId", userId);
    tempEditor.commit();
  }

  public String getTempUserId() {
    return tempPrefs.getString("mTempUserId", null);
  }

  /* Returns the stored value unchanged. */
  public final String sanitize(String param) {
    // Applied by the user-field getters, while setters use sanitizeValue; changing one without the
    // other would make stored and returned values disagree.
    return param;
  }

  public boolean isAppRated() {
    return tempPrefs.getBoolean("isAppRated", false);
  }

  public void setAppRated(boolean isAppRated) {
    tempEditor = tempPrefs.edit();
    tempEditor.putBoolean("isAppRated", isAppRated);
    tempEditor.commit();
  }

  public int getImageUploadLimit(String eventId) {
    // Limits are kept per event under "ImageUploadLimit_" + eventId and default to 0; the audio,
    // video and document limits below follow the same pattern with their own prefixes.
    return prefs.getInt("ImageUploadLimit_" + eventId, 0);
  }

  public void setImageUploadLimit(String eventId, int imageUploadLimit) {
    editor = prefs.edit();
    editor.putInt("ImageUploadLimit_" + eventId, imageUploadLimit);
    editor.commit();
  }

  public int getAudioUploadLimit(String eventId) {
    return prefs.getInt("AudioUploadLimit_" + eventId, 0);
  }

  public void setAudioUploadLimit(String eventId, int audioUploadLimit) {
    editor = prefs.edit();
    editor.putInt("AudioUploadLimit_" + eventId, audioUploadLimit);
    editor.commit();
  }

  public int getVideoUploadLimit(String eventId) {
    return prefs.getInt("VideoUploadLimit_" + eventId, 0);
  }

  public void setVideoUploadLimit(String eventId, int videoUploadLimit) {
    editor = prefs.edit();
    editor.putInt("VideoUploadLimit_" + eventId, videoUploadLimit);
    editor.commit();
  }

  public int getDocumentUploadLimit(String eventId) {
    return prefs.getInt("DocumentUploadLimit_" + eventId, 0);
  }

  public void setDocumentUploadLimit(String eventId, int documentUploadLimit) {
    editor = prefs.edit();
    editor.putInt("DocumentUploadLimit_" + eventId, documentUploadLimit);
    editor.commit();
  }

  public int getAttemptCount() {
    return prefs.getInt("mAttemptCount", 0);
  }

  public void setAttemptCount(int attempt) {
    editor = prefs.edit();
    editor.putInt("mAttemptCount", attempt);
    editor.commit();
  }

  public Long getLastAuthorizationTokenTimeStamp() {
    // Returned as a boxed Long, -1 when no timestamp is stored. The matching setter unboxes its
    // argument, so passing null throws NullPointerException.
    return prefs.getLong("mLastAuthorizationTokenTimeStamp", -1);
  }

  public void setAuthorizationTokenTimeStamp(Long time) {
    editor = prefs.edit();
    editor.putLong("mLastAuthorizationTokenTimeStamp", time);
    editor.commit();
  }

  public Long getLastFailedAttemptMpinTimeStamp() {
    return prefs.getLong("mLastFailedAttemptMPINTimeStamp", -1);
  }

  public void setFailedAttemptMpinTimeStamp(Long time) {
    editor = prefs.edit();
    editor.putLong("mLastFailedAttemptMPINTimeStamp", time);
    editor.commit();
  }

  public Long getAppRatePopUpTimeStamp() {
    return prefs.getLong("mAppRatePopUpTimeStamp", -1);
  }

  public void setAppRatePopUpTimeStamp(Long time) {
    editor = prefs.edit();
    editor.putLong("mAppRatePopUpTimeStamp", time);
    editor.commit();
  }

  public int getAppRateCount() {
    return prefs.getInt("AppRateCount", 0);
  }

  public void setAppRateCount(int count) {
    editor = prefs.edit();
    editor.putInt("AppRateCount", count);
    editor.commit();
  }

  public void setAppOpenTimeStamp(Long time) {
    editor = prefs.edit();
    editor.putLong("mLastAppOpenTimeStamp", time);
    editor.commit();
  }

  public int getAppOpenRemindHour() {
    // Together with getAppOpenRemindMinute this gives a default reminder time of 9:00 when neither
    // value is stored.
    return prefs.getInt("mAppOpenRemindHour", 9);
  }

  public int getAppOpenRemindMinute() {
    return prefs.getInt("mAppOpenRemindMinute", 0);
  }

  /* Returns the value to store unchanged. */
  public final String sanitizeValue(String param) {
    return param;
  }

  public void setAppInBackgroundTimeStamp(Long time) {
    editor = prefs.edit();
    editor.putLong("mAppInBackgroundTimeStamp", time);
    editor.commit();
  }

  public void setAppLaunchFromBackground(boolean isAppLaunchFromBackground) {
    editor = prefs.edit();
    editor.putBoolean("isAppLaunchFromBackground", isAppLaunchFromBackground);
    editor.commit();
  }

  public String getLastSyncTimeStampMessage() {
    return prefs.getString("mLastSyncTimeStampMessage", "Sync will be done automatically!");
  }

  public void setLastBootDevice(Long time) {
    editor = prefs.edit();
    editor.putLong("mLastBootDevice", time);
    editor.commit();
  }

  public String getAppProfileConfiguration() {
    // The default DefaultAppProfile is built and turned into a string on every call, even when a
    // stored configuration exists, because Java evaluates the argument before getString runs.
    return prefs.getString("AppProfileConfiguration", new DefaultAppProfile().toString());
  }

  public void setAppProfileConfiguration(String configuration) {
    editor = prefs.edit();
    editor.putString("AppProfileConfiguration", configuration);
    editor.commit();
  }

  public String getAppUpdateMessage() {
    return prefs.getString("AppUpdateMessage", null);
  }

  public void setAppUpdateMessage(String message) {
    editor = prefs.edit();
    editor.putString("AppUpdateMessage", message);
    editor.commit();
  }

  public void setMultipleReadAllowed(String multipleReadAllowed) {
    // Parsed like setFireStoreAllowed: "true" or "1", without regard to case, give true, and
    // anything else gives false.
    boolean isMultipleReadAllowed = (multipleReadAllowed.equalsIgnoreCase("true") || multipleReadAllowed.equalsIgnoreCase("1"));
    editor = prefs.edit();
    editor.putBoolean("IsMultipleReadAllowed", isMultipleReadAllowed);
    editor.apply();
    editor.commit();
  }

  public boolean isMultipleReadAllowed() {
    // Returns true when nothing has been stored, yet any stored value other than "true" or "1"
    // reads back as false.
    return prefs.getBoolean("IsMultipleReadAllowed", true);
  }

  public boolean isStopSyncAtSleepingHours() {
    // Defaults to true, so sync stops during sleeping hours until setStopSyncAtSleepingHours
    // stores false.
    return prefs.getBoolean("mIsStopSyncAtSleepingHours", true);
  }

  public boolean isDevScreenSchotEnableMode() {
    return prefs.getBoolean("mDevScreenSchotEnableMode", false);
  }

  public void setGrievanceImagesSynced(boolean isSynced) {
    // Uses a local editor that hides the field of the same name, so this write leaves the shared
    // editor field unchanged.
    SharedPreferences.Editor editor = prefs.edit();
    editor.putBoolean("grievance_images_synced", isSynced).commit();
  }

  /**
   * The stored connection flag; false when nothing is stored.
   */
  public boolean isConnected() {
    return prefs.getBoolean("isConnected", false);
  }
}
