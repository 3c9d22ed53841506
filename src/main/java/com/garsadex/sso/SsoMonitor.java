package com.garsadex.sso;

import android.app.Activity;
import android.app.Application;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.os.Build;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.garsadex.activity.EasyappUtil;
import com.garsadex.auth.AuthManager;
import com.garsadex.auth.SessionListener;
import com.garsadex.bugreport.logger.Log;
import com.garsadex.ssl.vpn.VpnClient;
import com.garsadex.ssl.vpn.common.ErrorStrings;

import java.io.ByteArrayOutputStream;
import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SsoMonitor
  implements SessionListener, ResultListener, SsoCallback
{
  /**
   * Log tag shared by the helper classes of this package.
   */
  static final String TAG = SsoMonitor.class.getSimpleName();
  private static Class windowManagerGlobalClass = null;
  private boolean initialized = false;
  int mode = 0;
  WarnDialog warnDialog;
  LoginDialog loginDialog;
  WeakReference activityRef;
  private Runnable pollTask;
  private Application app;
  private ProgressDialog progressDialog;
  private ArrayList controls;
  boolean loginPolling = false;
  private boolean recordEnabled = false;
  private ScheduledExecutorService executor;
  private boolean skipButtonActions = false;
  private int failCount = 0;
  int dialogType = 0;
  boolean dialogPending = false;
  private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new ActivityLifecycleHandler(this);
  SsoHandler handler = new SsoHandler(this);
  private ViewInfoCollector recorder = new ViewInfoCollector();

  static {
    // Resolved once per process. A missing class makes class init fail; a SecurityException leaves
    // this null, and getWindowViews then returns null.
    try { windowManagerGlobalClass = Class.forName(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? 
        "android.view.WindowManagerGlobal" : 
        "android.view.WindowManagerImpl"); } catch (ClassNotFoundException e) {
      throw new RuntimeException(e);
    }
    catch (SecurityException e) {
      e.printStackTrace();
    }
  }

  SsoMonitor() {
  }

  /**
   * Factor that brings the longer edge down to maxEdgeLength and never enlarges. For 1080x1920
   * with max 800 the factor is 800/1920 ≈ 0.417; square images take the height branch.
   */
  private float calcScale(Bitmap bmp, int maxEdgeLength)
  {
    float scale = 1.0F;
    if (bmp.getWidth() > bmp.getHeight()) {
      if (bmp.getWidth() > maxEdgeLength) {
        scale = (float) maxEdgeLength / bmp.getWidth();
      }
    }
    else if (bmp.getHeight() > maxEdgeLength) {
      scale = (float) maxEdgeLength / bmp.getHeight();
    }

    return scale;
  }

  /**
   * Draws the root view, then each extra window view in list order onto the same canvas at its
   * origin. Returns null if anything throws, for example a zero-sized root view.
   */
  private Bitmap captureBitmap(View rootView, ArrayList views)
  {
    assert (rootView != null);
    Bitmap screenCapture = null;
    try {
      screenCapture = Bitmap.createBitmap(rootView.getWidth(), rootView.getHeight(), Bitmap.Config.ARGB_8888);
      Canvas canvas = new Canvas(screenCapture);
      rootView.draw(canvas);
      if (views != null) {
        Iterator viewIterator = views.iterator(); 
        while (viewIterator.hasNext()) { View view = (View)viewIterator.next();
          view.draw(canvas); }
      }
    }
    catch (Exception e) {
      Log.error(TAG, "capture activity fail", e);
      screenCapture = null;
    }
    return screenCapture;
  }

  private View findRootView(Activity activity) {
    assert (activity != null);
    Window window = activity.getWindow();
    if (window == null) {
      return null;
    }
    View decorView = window.getDecorView();
    return decorView != null ? decorView.getRootView() : null;
  }

  /**
   * Counts every failure, even when no activity is shown. Flag 2 shows the warn dialog at once;
   * other errors show the login dialog only from the fourth failure in a row. dialogType records
   * which dialog is showing so the lifecycle handler can re-show it.
   */
  private void showFailure(int errorFlag, String errorText) {
    ++this.failCount;
    Activity activity = (Activity)this.activityRef.get();
    if (activity == null) {
      return;
    }
    if (errorFlag == 2) {
      stopRecording();
      this.dialogType = 1;
      Toast.makeText(activity, errorText, Toast.LENGTH_SHORT).show();
      this.warnDialog = new WarnDialog(activity, this);
      this.warnDialog.showDialog();
    } else if (this.failCount > 3) {
      stopRecording();
      this.dialogType = 2;
      Toast.makeText(activity, errorText, Toast.LENGTH_SHORT).show();
      this.loginDialog = new LoginDialog(activity, this);
      this.loginDialog.showDialog();
    }
  }

  private void showProgress(Context ctx, String title, String message)
  {
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
    if (ctx != null)
      this.progressDialog = ProgressDialog.show((Context)this.activityRef.get(), ErrorStrings.Messages.PROGRESS_TITLE, ErrorStrings.Messages.PROGRESS_MESSAGE);
  }

  /**
   * State reply from pollRecord. Replies that arrive after recording stops are dropped.
   */
  void handleMessage(Message msg)
  {
    if (!(this.recordEnabled))
    {
      Log.warn(TAG, "sso record is disable now");
      return;
    }
    int state = msg.arg1;
    if (state == 4097) {
      resetFailCount();
    } else if (state == 4352) {
      showFailure(msg.arg2, (String)msg.obj);
    } else if (state == 4098) {
      // For 4098, arg2 caps the screenshot's longer edge.
      resetFailCount();
      uploadScreen(msg.arg2);
    }
  }

  /**
   * Runs on the executor thread. Failures go back to the handler as message 2, with the error code
   * in arg1.
   */
  void postRecord(JSONObject controls, Bitmap screenshot)
  {
    RecordUploader uploader = new RecordUploader(MonitorCFG.getValue("record_url"), MonitorCFG.getValue("rand_code"));
    boolean isSuccess = uploader.send(controls, toPngBytes(screenshot));
    if (!(isSuccess)) {
      String error = uploader.getErrorMessage();
      int errorCode = uploader.getErrorCode();
      Message msg = this.handler.obtainMessage(2, errorCode, 0, error);
      this.handler.sendMessage(msg);
    }
  }

  /**
   * Activity is itself a ContextThemeWrapper, so a view built directly on the activity unwraps to
   * its base context. That is why both comparisons are needed. The decor view is excluded because
   * the root capture already draws it.
   */
  private boolean isViewInActivity(Activity activity, View v) {
    if ((v == null) || (!(v.isShown())) || (activity == null)) {
      return false;
    }
    boolean inActivity = true;

    Context viewContext = null;
    if (v != null)
      viewContext = v.getContext();
    if ((viewContext != null) && ((viewContext instanceof ContextThemeWrapper))) {
      viewContext = ((ContextThemeWrapper)viewContext).getBaseContext();
    }
    Context activityContext = activity.getBaseContext();
    inActivity = (activity.equals(viewContext)) || (activityContext.equals(viewContext));
    return inActivity && v != activity.getWindow().getDecorView();
  }

  /**
   * Returns false only when the content view or the target view cannot be found. A failed click or
   * an unknown type is logged but still counts as performed. The casts rely on typeOf matching the
   * view class; "listview" is a Spinner.
   */
  private boolean performControl(Activity activity, SsoControl ctrl)
  {
    assert ((activity != null) && (ctrl != null));
    View rootView = activity.findViewById(android.R.id.content);
    if (rootView == null) {
      Log.error(TAG, "find content view fail,id:" + ControlGroup.getActivityId(activity));
      return false;
    }
    View v = this.recorder.findView(rootView, ctrl);
    if (v == null) {
      Log.error(TAG, "find view fail,id:" + ControlGroup.getActivityId(activity));
      return false;
    }
    String ctrlType = SsoControl.typeOf(v);
    if (ctrlType.equals("button")) {
      // performClick returns false when no click listener handled the click.
      if (!(v.performClick())) {
        // Fall back to a synthetic touch press and release at the view's bottom-right corner
        v.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(),
          SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, v.getWidth() - 1, v.getHeight() - 1, 0));
        if (!(v.dispatchTouchEvent(
          MotionEvent.obtain(
          SystemClock.uptimeMillis(),
          SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, v.getWidth() - 1, v.getHeight() - 1, 0))))
          Log.error(TAG, String.format("click button %s fail", ctrl));
      }
    }
    else if (ctrlType.equals("checkbox")) {
      ((CheckBox)v).setChecked(ctrl.isChecked());
    } else if (ctrlType.equals("radiobutton")) {
      ((RadioButton)v).setChecked(ctrl.isChecked());
    } else if (ctrlType.equals("edittext")) {
      ((EditText)v).setText(ctrl.getText());
    } else if (ctrlType.equals("listview")) {
      ((Spinner)v).setSelection(ctrl.getSelectedIndex());
    } else {
      Log.error(TAG, "view type unknown");
    }

    return true;
  }

  /**
   * Returns null when compression fails or throws. PNG is lossless, so the quality argument has no
   * effect.
   */
  private byte[] toPngBytes(Bitmap bmp) {
    byte[] pngBytes = null;
    assert (bmp != null);
    try {
      ByteArrayOutputStream baos = new ByteArrayOutputStream();

      if (!(bmp.compress(Bitmap.CompressFormat.PNG, 80, baos))) {
        Log.error(TAG, "compress bitmap fail");
      }
      else pngBytes = baos.toByteArray();
      return pngBytes;
    }
    catch (Exception e) {
      Log.error(TAG, "compress bitmap exception", e);
    }return pngBytes;
  }

  public static SsoMonitor getInstance()
  {
    return SsoHolder.instance;
  }

  /**
   * The recorder's scale and offset must match the uploaded image, so a failed scale keeps the
   * original bitmap with scale 1.
   */
  private void uploadScreen(int maxEdgeLength) {
    Activity activity = (Activity)this.activityRef.get();
    if (activity == null)
    {
      return;
    }
    View contentView = activity.findViewById(android.R.id.content);
    if (contentView == null) {
      Log.error(TAG, "get content view fail");
      return;
    }
    View rootView = findRootView(activity);
    if (rootView == null) {
      Log.error(TAG, "get root view fail");
      return;
    }
    ArrayList views = getVisibleViews(activity);
    Bitmap screenCapture = captureBitmap(rootView, views);
    if (screenCapture == null) {
      Log.error(TAG, "get current activity screen capture fail");

      return;
    }
    float scale = calcScale(screenCapture, maxEdgeLength);
    Bitmap shot = scaleBitmap(screenCapture, scale);
    if (shot == null) {
      shot = screenCapture;
      this.recorder.setScale(1.0F);
    } else {
      screenCapture.recycle();
      this.recorder.setScale(scale);
    }
    // Control bounds are made relative to the root view so they line up with the captured image.
    Rect frame = ViewInfoCollector.getViewBounds(rootView);
    this.recorder.setOffset(frame);
    JSONArray controls = this.recorder.collect(contentView, views);
    Log.info(TAG, "prepare post");
    try {
      JSONObject meta = new JSONObject();
      meta.put("id", activity.getClass().getSimpleName());
      meta.put("size", String.format("%dx%d", new Object[] { Integer.valueOf(shot.getWidth()), Integer.valueOf(shot.getHeight()) }));
      meta.put("controls", controls);
      // The upload runs off this thread on the recording executor.
      this.executor.execute(new UiPostTask(this, meta, shot));
    }
    catch (Exception e) {
      Log.error(TAG, "post ui info fail", e);
    }
  }

  final void onPostFailed(int errorCode, String error)
  {
    Log.error(TAG, "post fail,error：" + error);
    Activity activity = (Activity)this.activityRef.get();
    if (activity != null)
      Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
  }

  /**
   * Only in mode 1. Save-enabled controls are assumed to be EditTexts. A missing saved value
   * compares as "", so an empty field with nothing saved is not written. The cursor is reset
   * before and after so tryLogin starts from the first control.
   */
  void saveInputValues(Activity activity)
  {
    assert (activity != null);
    if (this.mode != 1)
      return;
    ControlGroup g = null;
    for (ControlGroup candidate : (ArrayList<ControlGroup>) this.controls) {
      if (candidate.matchesActivity(activity)) {
        g = candidate;
        break;
      }
    }
    if (g == null) {
      return;
    }

    View rootView = activity.findViewById(android.R.id.content);
    if (rootView == null) {
      return;
    }

    boolean changed = false;

    g.reset();
    for (SsoControl ctrl = g.nextControl(); ctrl != null; 
      ctrl = g.nextControl())
    {
      g.advance();
      if (!(ctrl.isSaveEnabled())) {
        continue;
      }
      View v = this.recorder.findView(rootView, ctrl);
      if (v == null) {
        Log.error(TAG, "find control fail,id:" + ctrl);
        continue;
      }
      String key = ctrl.toString();
      String savedValue = CustomValue.getInstance().getValue(key);
      String newValue = ((EditText)v).getText().toString();
      if (!(TextUtils.equals(savedValue != null ? savedValue : "", newValue))) {
        CustomValue.getInstance().putValue(key, newValue);
        ctrl.setValue(newValue);
        changed = true;
      }
    }
    g.reset();
    // Persists at most once per pause, and only if some value changed.
    if (changed)
      CustomValue.getInstance().save();
  }

  private void setLoginActive(boolean active)
  {
    this.dialogType = 0;
    if (active)
      startRecording();
    else
      stopRecording();
  }

  /**
   * Matches by class name up the superclass chain, so no compile-time reference to that class is
   * needed.
   */
  boolean isSplashActivity(Activity activity) {
    if (activity != null) {
      Class cls = activity.getClass();
      while (cls != null) {
        if (!(cls.getName().equals("org.kymjs.aframe.ui.activity.BaseSplash"))) {
          cls = cls.getSuperclass();
        }
        else return true;

      }

      return false;
    }

    // A missing activity is treated like a splash screen and ignored
    return true;
  }

  private ArrayList getVisibleViews(Activity activity) {
    ArrayList visibleViews = new ArrayList();
    View[] views = getWindowViews();
    if (views != null) {
      for (View v : views) {
        if (isViewInActivity(activity, v))
          visibleViews.add(v);
      }
    }
    return visibleViews;
  }

  /**
   * Enabling needs a control list; with a null list this takes the disable path.
   */
  private void setRecordMode(boolean enabled)
  {
    if (enabled && this.controls != null) {
      CustomValue.getInstance().load(this.app.getApplicationContext());
      restoreControls();
      startLogin();
    } else {
      this.controls = null;
      stopLoginCheck();
      CustomValue.getInstance().save();
    }
  }

  /**
   * Copies saved values into the save-enabled controls of fillable groups, keyed by each control's
   * toString, then rewinds each group.
   */
  private void restoreControls() {
    CustomValue values = CustomValue.getInstance();
    Iterator groupIterator = this.controls.iterator(); 
    while (groupIterator.hasNext()) { ControlGroup g = (ControlGroup)groupIterator.next();
      if (!(g.isFillable()))
        continue;
      g.reset();

      SsoControl ctrl = g.nextControl();
      while (true)
      {
        if (ctrl == null) {
          g.reset();
          break;
        }
        g.advance();

        if (ctrl.isSaveEnabled())
          ctrl.setValue(values.getValue(ctrl.toString()));
        ctrl = g.nextControl();
      } }
  }

  /**
   * Polls at once and then 1s after each poll ends, so polls never overlap. Two threads let an
   * upload run beside a poll.
   */
  private void startRecording()
  {
    this.recordEnabled = true;
    this.failCount = 0;
    this.executor = Executors.newScheduledThreadPool(2);
    this.executor.scheduleWithFixedDelay(
      new RecordPollTask(this), 
      0L, 1000L, TimeUnit.MILLISECONDS);
  }

  private void stopRecording()
  {
    this.recordEnabled = false;
    if (this.executor != null) {
      // Interrupts a running poll or upload and drops queued ones.
      this.executor.shutdownNow();
      this.executor = null;
    }
  }

  /**
   * Rewinds every group so filling restarts at the first control. Does nothing before init, when
   * pollTask is unset.
   */
  private void startLoginCheck() {
    this.loginPolling = true;
    if (this.pollTask != null) {
      resetControls();
      this.handler.post(this.pollTask);
    }
  }

  /**
   * Clearing the flag also stops LoginPollTask from reposting itself.
   */
  final void stopLoginCheck() {
    if (this.loginPolling) {
      this.loginPolling = false;
      if (this.pollTask != null)
        this.handler.removeCallbacks(this.pollTask);
    }
  }

  final void pollRecord()
  {
    RecordUploader uploader = new RecordUploader(MonitorCFG.getValue("record_url"), MonitorCFG.getValue("rand_code"));

    int result = uploader.getResultCode();
    Message msg = this.handler.obtainMessage(1, result, 0, null);

    if (result == 4352) {
      msg.arg2 = uploader.getErrorCode();
      msg.obj = uploader.getErrorMessage();
    } else if (result == 4098) {
      msg.arg2 = uploader.getMaxEdge();
    }
    this.handler.sendMessage(msg);
  }

  final void relaunchLogin()
  {
    // Leaving the current mode first tears down recording or login polling before the VPN is
    // dropped.
    setMode(0);
    AuthManager.getInstance().getVpnClient().disconnect();
    AuthManager.getInstance().getVpnClient().refresh();
    Intent intent = new Intent(this.app.getApplicationContext(), EasyappUtil.class);
    intent.putExtra("EasyApp.ShowMeReason", 2);
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_FROM_BACKGROUND);
    this.app.startActivity(intent);
  }

  final void dismissProgress() {
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
  }

  private void resetFailCount() {
    this.failCount = 0;
  }

  /**
   * The listener is added before vpnLogout so callbacks raised during the call are seen. If
   * vpnLogout returns false, only the progress dialog is closed.
   */
  private void logout() {
    Log.info(TAG, "logout now");
    showProgress((Context)this.activityRef.get(), ErrorStrings.Messages.PROGRESS_TITLE, ErrorStrings.Messages.PROGRESS_MESSAGE);

    AuthManager authManager = AuthManager.getInstance();
    VpnClient vpnClient = authManager.getVpnClient();
    authManager.addAuthListener(new LogoutCallback(this, authManager));

    boolean failed = !(vpnClient.vpnLogout());
    if (failed) {
      Log.error(TAG, "logout vpn fail");
      dismissProgress();
    } else {
      Log.info(TAG, "logout start");
    }
  }

  /**
   * Continues from the group's cursor. A failed control is not advanced past, so the next try
   * repeats it. A positive delay hands the rest to a delayed pollTask and returns true, so
   * LoginPollTask does not also schedule a 500 ms retry.
   */
  final boolean tryLogin() {
    Activity activity = (Activity)this.activityRef.get();
    if (activity == null)
      return false;

    ControlGroup g = null;
    for (ControlGroup candidate : (ArrayList<ControlGroup>) this.controls) {
      if (candidate.matchesActivity(activity)) {
        g = candidate;
        break;
      }
    }
    if (g == null) {
      return false;
    }
    boolean performed = true;
    while (true) {
      SsoControl ctrl = g.nextControl();
      if (ctrl == null) {
        Log.info(TAG, "login finish");
        break;
      }

      boolean skip = ctrl.getType().equals("button");
      skip = skip && ((this.skipButtonActions) || (!(g.isAutoLoginEnabled())));
      if (!(skip)) {
        performed = performControl(activity, ctrl);
        if (!(performed)) {
          Log.error(TAG, "action fail,sso ctrl:" + ctrl);
          break;
        }

      }

      g.advance();
      if (ctrl.getDelay() <= 0L) {
        continue;
      }
      this.handler.postDelayed(this.pollTask, ctrl.getDelay());
      break;
    }

    return performed;
  }

  private String getWindowManagerFieldName() {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 ? 
      "sDefaultWindowManager" : 
      Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ? "sWindowManager" : 
      "mWindowManager";
  }

  private void resetControls()
  {
    for (ControlGroup g : (ArrayList<ControlGroup>) this.controls) {
      g.reset();
    }
  }

  final void startLogin() {
    if (this.mode != 1) {
      return;
    }
    Activity activity = (Activity)this.activityRef.get();
    ControlGroup g = null;
    for (ControlGroup candidate : (ArrayList<ControlGroup>) this.controls) {
      if (candidate.matchesActivity(activity)) {
        g = candidate;
        break;
      }

    }

    if (g == null) {
      return;
    }
    // A group that is not auto-submit fills fields but skips buttons.
    this.skipButtonActions = (!(g.isAutoSubmit()));
    Log.info(TAG, "try login");
    g.submitLogin();
    startLoginCheck();
  }

  /**
   * Returns null if createBitmap throws. A zero factor, for example from maxEdgeLength 0, asks for
   * a 0x0 bitmap and lands here.
   */
  public Bitmap scaleBitmap(Bitmap bitmap, float scale) {
    Bitmap bmp = null;
    Matrix matrix = new Matrix();
    matrix.postScale(scale, scale);
    try {
      bmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
    catch (Exception e)
    {
      Log.error(TAG, "scale bitmap fail", e);
    }
    return bmp;
  }

  /**
   * A new VPN session ends the run of failed recordings.
   */
  @Override
  public void onSession(String session)
  {
    resetFailCount();
  }

  @Override
  public void onSessionEnded()
  {
    setMode(0);
  }

  /**
   * Mode 2 may only go back to 0. The old mode is torn down before the new one starts.
   */
  public void setMode(int mode)
  {
    if (this.mode == mode) {
      return;
    }
    if ((this.mode == 2) && (mode != 0)) {
      Log.info(TAG, "can't switch record mode to login mode");
      return;
    }
    switch (this.mode) {
    case 1:
      setRecordMode(false);
      break;
    case 2:
      setLoginActive(false);
    }

    this.mode = mode;
    switch (this.mode) {
    case 1:
      setRecordMode(true);
      break;
    case 2:
      setLoginActive(true);
    }
  }

  /**
   * Runs only once. activityRef starts as an empty reference so get() is never called on null.
   */
  public void init(Application app)
  {
    if (this.initialized) {
      return;
    }
    Log.info(TAG, String.format("init monitor, pid:%d, tid:%d", new Object[] { Integer.valueOf(android.os.Process.myPid()), Integer.valueOf(android.os.Process.myTid()) }));

    this.app = app;
    this.activityRef = new WeakReference(null);
    app.registerActivityLifecycleCallbacks(this.lifecycleCallbacks);
    AuthManager.getInstance().setSessionListener(this);
    this.pollTask = new LoginPollTask(this);
    this.initialized = true;
  }

  @Override
  public void startRecordWith(ArrayList controls)
  {
    this.controls = controls;
    setMode(1);
  }

  @Override
  public void onFinished(boolean success)
  {
    // Clearing dialogType stops the lifecycle handler from re-showing the dialog.
    this.dialogType = 0;
    if (success)
      startRecording();
    else
      logout();
  }

  public void setControls(ArrayList controls)
  {
    this.controls = controls;
    setMode(1);
  }

  @Override
  public void setRecordState(boolean record)
  {
    this.dialogType = 0;
    if (record)
      startRecording();
    else
      logout();
  }

  // Reads the window manager's private list of root views via reflection
  public View[] getWindowViews()
  {
    // Returns null on any failure; getVisibleViews then treats that as no extra windows.
    View[] result = null;
    try {
      Field views = windowManagerGlobalClass.getDeclaredField("mViews");
      Field instance = windowManagerGlobalClass.getDeclaredField(getWindowManagerFieldName());

      views.setAccessible(true);
      instance.setAccessible(true);

      Object manager = instance.get(null);
      // From API 19 the field is an ArrayList; before that it is a View array.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        result = (View[])((ArrayList)views.get(manager)).toArray(new View[0]);
      else
        result = (View[])views.get(manager); 
    }catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }
}
