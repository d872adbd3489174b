package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.obvolor.letmepass.MainActivity;
import de.obvolor.letmepass.R;
import de.obvolor.letmepass.common.utils.enums.EBarcodeFormat;
import de.obvolor.letmepass.notifications.DefaultFirebaseMessagingService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: MainActivity under Robolectric, behind the host application, against the backend at
 * the system property letmepass.server.url. After the start and after each command read from
 * standard input it prints the visible screen's texts, what the app handed to the system (started
 * activities, notifications, permission requests) and writes target/screen.png.
 * Commands: tap <view id or text>, type <view id or #n> <text>, set <date or time> (on the open
 * picker), link <url> (opened as the system opens a link in the app), back, restart, quit, and the
 * device's inputs: scan <format> <text>, photo, pick <image file>, bluetooth, beacon <name>,
 * permission allow|deny, shake, push <title> <text>, notification.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm");

    private ActivityController<MainActivity> _controller;
    private MainActivity _activity;
    /**
     * The last activity started for a result, which a picked image or Bluetooth switched on answers.
     */
    private Intent _forResult;
    private ShadowActivity.PermissionsRequest _permissionRequest;
    private int _notificationsShown;
    private int _beacons;

    @Test
    public void run() throws IOException {
        _start();
        _settle();
        _show();
        BufferedReader commands = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = commands.readLine(); line != null && !line.trim().equals("quit"); line = commands.readLine()) {
            System.out.println("$ " + line);
            String[] parts = line.trim().split("\\s+", 3);
            try {
                switch (parts[0]) {
                    case "tap": _tap(_find(line.trim().substring(4))); break;
                    case "type": ((EditText) _field(parts[1])).setText(parts.length > 2 ? parts[2] : ""); break;
                    case "set": _pick(parts[1]); break;
                    case "link": _controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(parts[1]))).resume(); break;
                    case "back": _activity.onBackPressed(); break;
                    case "restart": _restart(); break;
                    case "scan": Device.camera(_activity).onValidBarcode(parts[2], EBarcodeFormat.valueOf(parts[1].toUpperCase())); break;
                    case "photo": Device.camera(_activity).onPhotoTaken(_photo()); break;
                    case "pick": _answer(Intent.ACTION_CHOOSER, new Intent().setData(Uri.fromFile(new File(line.trim().substring(5)).getAbsoluteFile()))); break;
                    case "bluetooth": _bluetoothOn(); break;
                    case "beacon": Device.beacon(parts[1], String.format("00:11:22:33:44:%02X", ++_beacons)); break;
                    case "permission": Device.answerPermissionRequest(_activity, parts[1].equals("allow")); break;
                    case "shake": Device.shake(_activity); break;
                    case "push": _push(parts[1], parts.length > 2 ? parts[2] : ""); break;
                    case "notification": _controller.pause().newIntent(_notificationTap()).resume(); break;
                    default: System.out.println("commands: tap <view id or text>, type <view id or #n> <text>, set <date or time>, "
                            + "link <url>, back, restart, quit, "
                            + "scan <format> <text>, photo, pick <image file>, bluetooth, beacon <name>, permission allow|deny, shake, "
                            + "push <title> <text>, notification");
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            _settle();
            _show();
        }
    }

    private void _start() {
        _controller = Robolectric.buildActivity(MainActivity.class).setup();
        _activity = _controller.get();
    }

    /**
     * The app is closed and started again as a new process on the same device, its data kept.
     */
    private void _restart() {
        _controller.pause().stop().destroy();
        HostApplication.restartApp();
        _forResult = null;
        _start();
    }

    /**
     * A finger's touch on the view's middle, down and up.
     */
    private static void _tap(View view) {
        long now = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent touch = MotionEvent.obtain(now, now, action, view.getWidth() / 2f, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(touch);
            touch.recycle();
        }
    }

    /**
     * The open date picker set to a day (dd.MM.yyyy) that its calendar offers, or the open time
     * picker to a time (HH:mm), as a finger picks them.
     */
    private void _pick(String value) {
        Dialog dialog = _dialog();
        List<View> views = new ArrayList<>();
        if (dialog != null) {
            _shown(dialog.getWindow().getDecorView(), views);
        }
        for (View view : views) {
            if (view instanceof DatePicker) {
                DatePicker picker = (DatePicker) view;
                LocalDate date = LocalDate.parse(value, DATE);
                if (date.isBefore(_day(picker.getMinDate())) || date.isAfter(_day(picker.getMaxDate()))) {
                    throw new IllegalArgumentException(value + " is not in the calendar");
                }
                picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
                return;
            }
            if (view instanceof TimePicker) {
                LocalTime time = LocalTime.parse(value, TIME);
                ((TimePicker) view).setHour(time.getHour());
                ((TimePicker) view).setMinute(time.getMinute());
                return;
            }
        }
        throw new IllegalStateException("no date or time picker open");
    }

    private static LocalDate _day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
    }

    /**
     * The topmost dialog that is showing.
     */
    private static Dialog _dialog() {
        List<Dialog> shown = ShadowDialog.getShownDialogs();
        for (int i = shown.size() - 1; i >= 0; i--) {
            if (shown.get(i).isShowing()) {
                return shown.get(i);
            }
        }
        return null;
    }

    /**
     * Runs the main looper for a while with the clock moving on, so that server answers arrive.
     */
    private static void _settle() {
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * What is visible: the dialog on top, the drawer while it is open, else the topmost screen, and
     * the toolbar where the screen leaves it free.
     */
    private List<View> _roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = _dialog();
        if (dialog != null) {
            roots.add(dialog.getWindow().getDecorView());
        }
        if (((DrawerLayout) _activity.findViewById(R.id.drawer_layout)).isDrawerVisible(GravityCompat.START)) {
            roots.add(_activity.findViewById(R.id.nav_view));
        }
        ViewGroup screens = _activity.findViewById(R.id.container);
        View top = screens.getChildAt(screens.getChildCount() - 1);
        if (top != null) {
            roots.add(top);
        }
        if (top == null || ((ViewGroup.MarginLayoutParams) top.getLayoutParams()).topMargin > 0) {
            roots.add(((ViewGroup) screens.getParent()).getChildAt(0));
        }
        return roots;
    }

    /**
     * The view with the id, else the one that a touch on the text reaches.
     */
    private View _find(String name) {
        for (View root : _roots()) {
            try {
                View view = root.findViewById(R.id.class.getField(name).getInt(null));
                if (view != null) {
                    return view;
                }
            } catch (ReflectiveOperationException e) {
                // not an id: look for the text
            }
            for (TextView text : _texts(root)) {
                if (text.getText().toString().equalsIgnoreCase(name)) {
                    return _target(text, root);
                }
            }
        }
        throw new IllegalArgumentException("no view " + name);
    }

    /**
     * The nearest view that holds the given one and takes clicks, below the screen's root (which
     * takes them only to keep them from the screens beneath); else the view itself.
     */
    private static View _target(View view, View root) {
        for (View target = view; target != root; target = (View) target.getParent()) {
            if (target.isClickable()) {
                return target;
            }
        }
        return view;
    }

    /**
     * A field by its view id, or by its place (#1, #2, ...) among the visible fields without one.
     */
    private View _field(String name) {
        if (!name.startsWith("#")) {
            return _find(name);
        }
        List<EditText> fields = _unnamedFields();
        int place = Integer.parseInt(name.substring(1));
        if (place < 1 || place > fields.size()) {
            throw new IllegalArgumentException("no field " + name);
        }
        return fields.get(place - 1);
    }

    /**
     * The visible fields without a view id, in the order in which they are printed.
     */
    private List<EditText> _unnamedFields() {
        List<EditText> fields = new ArrayList<>();
        List<View> roots = _roots();
        for (int r = roots.size() - 1; r >= 0; r--) {
            for (TextView text : _texts(roots.get(r))) {
                if (text instanceof EditText && text.getId() == View.NO_ID) {
                    fields.add((EditText) text);
                }
            }
        }
        return fields;
    }

    private static List<TextView> _texts(View root) {
        List<View> views = new ArrayList<>();
        _shown(root, views);
        List<TextView> texts = new ArrayList<>();
        for (View view : views) {
            if (view instanceof TextView) {
                texts.add((TextView) view);
            }
        }
        return texts;
    }

    private static void _shown(View view, List<View> views) {
        if (!view.isShown() || view.getAlpha() == 0) {
            return;
        }
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                _shown(((ViewGroup) view).getChildAt(i), views);
            }
        }
    }

    /**
     * A photo of a plain page.
     */
    private static Bitmap _photo() {
        Bitmap photo = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.rgb(255, 236, 179));
        return photo;
    }

    /**
     * The result of the last activity started for one, if it has the given action, handed to the
     * app as it comes back from behind that activity: paused, the result, resumed.
     */
    private void _answer(String action, Intent result) {
        if (_forResult == null || !action.equals(_forResult.getAction())) {
            throw new IllegalStateException("no " + action + " waits for a result");
        }
        _controller.pause();
        shadowOf(_activity).receiveResult(_forResult, Activity.RESULT_OK, result);
        _controller.resume();
        _forResult = null;
    }

    /**
     * Bluetooth switched on, in answer to the app's request if it made one.
     */
    private void _bluetoothOn() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        if (_forResult != null && BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(_forResult.getAction())) {
            _answer(BluetoothAdapter.ACTION_REQUEST_ENABLE, null);
        }
    }

    /**
     * A push message from the server that a rapid test's result is there.
     */
    private static void _push(String title, String text) {
        Bundle message = new Bundle();
        message.putString("event", "checkagtestresult");
        message.putString("gcm.n.e", "1");
        message.putString("gcm.n.title", title);
        message.putString("gcm.n.body", text);
        Robolectric.setupService(DefaultFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(message));
    }

    private List<Notification> _notifications() {
        return shadowOf((NotificationManager) _activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * What a tap on the newest notification opens.
     */
    private Intent _notificationTap() {
        List<Notification> posted = _notifications();
        if (posted.isEmpty()) {
            throw new IllegalStateException("no notification");
        }
        return shadowOf(posted.get(posted.size() - 1).contentIntent).getSavedIntent();
    }

    /**
     * An intent's action, target, data, type and extras, with the intents it holds.
     */
    private static String _describe(Object value) {
        if (value instanceof Object[]) {
            List<String> items = new ArrayList<>();
            for (Object item : (Object[]) value) {
                items.add(_describe(item));
            }
            return items.toString();
        }
        if (!(value instanceof Intent)) {
            return String.valueOf(value);
        }
        Intent intent = (Intent) value;
        StringBuilder text = new StringBuilder("{").append(intent.getAction());
        if (intent.getComponent() != null) {
            text.append(" ").append(intent.getComponent().getShortClassName());
        }
        if (intent.getData() != null) {
            text.append(" ").append(intent.getData());
        }
        if (intent.getType() != null) {
            text.append(" ").append(intent.getType());
        }
        Bundle extras = intent.getExtras();
        if (extras != null) {
            for (String key : extras.keySet()) {
                text.append(" ").append(key.replace("android.intent.extra.", "")).append("=").append(_describe(extras.get(key)));
            }
        }
        return text.append("}").toString();
    }

    /**
     * Draws the screen first: drawing moves the drawer's slide on to the present, and its end,
     * which the drawing posts (a closed drawer is no longer open), is run.
     */
    private void _show() throws IOException {
        View root = _activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = _dialog();
        boolean dialogShown = dialog != null;
        if (dialogShown) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        System.out.println("==== screen");
        List<View> roots = _roots();
        int unnamed = 0; // numbered as _unnamedFields lists them
        for (int r = roots.size() - 1; r >= 0; r--) {
            if (dialogShown && r == 0) {
                System.out.println("---- dialog");
            } else if (roots.get(r).getId() == R.id.nav_view) {
                System.out.println("---- drawer");
            }
            List<View> views = new ArrayList<>();
            _shown(roots.get(r), views);
            for (View view : views) {
                if (view instanceof WebView) {
                    System.out.println("  web page: " + shadowOf((WebView) view).getLastLoadedUrl());
                } else if (view instanceof DatePicker) {
                    DatePicker picker = (DatePicker) view;
                    System.out.println("> date picker: " + LocalDate.of(picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()).format(DATE));
                } else if (view instanceof TimePicker) {
                    TimePicker picker = (TimePicker) view;
                    System.out.println("> time picker: " + LocalTime.of(picker.getHour(), picker.getMinute()).format(TIME));
                }
                if (!(view instanceof TextView)) {
                    if (!(view instanceof ViewGroup) && view.hasOnClickListeners() && view.getId() > 0xffffff) {
                        System.out.println("> [" + _activity.getResources().getResourceEntryName(view.getId()) + "]");
                    }
                    continue;
                }
                TextView text = (TextView) view;
                if (text.getText().length() > 0 || text instanceof EditText) {
                    String id = text.getId() > 0xffffff ? " [" + _activity.getResources().getResourceEntryName(text.getId()) + "]"
                            : text instanceof EditText && text.getId() == View.NO_ID ? " [#" + ++unnamed + "]" : "";
                    String value = text.getText().length() > 0 ? text.getText().toString() : "(" + (text.getHint() != null ? text.getHint() : "") + ")";
                    // a plain layout that takes clicks without a listener only keeps them from the views beneath
                    View target = _target(text, roots.get(r));
                    boolean tappable = text instanceof EditText || target.isClickable()
                            && (target.hasOnClickListeners() || !target.getClass().getName().startsWith("android.widget."));
                    System.out.println((tappable ? "> " : "  ") + value + id);
                }
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("---- toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        for (ShadowActivity.IntentForResult started = shadowOf(_activity).getNextStartedActivityForResult(); started != null;
                started = shadowOf(_activity).getNextStartedActivityForResult()) {
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(started.intent.getAction())) {
                continue; // printed below as the permission request
            }
            System.out.println("---- started" + (started.requestCode >= 0 ? " for a result: " : ": ") + _describe(started.intent));
            if (started.requestCode >= 0) {
                _forResult = started.intent;
            }
        }
        ShadowActivity.PermissionsRequest request = shadowOf(_activity).getLastRequestedPermission();
        if (request != null && request != _permissionRequest) {
            System.out.println("---- permission request: " + String.join(", ", request.requestedPermissions));
            _permissionRequest = request;
        }
        List<Notification> posted = _notifications();
        for (Notification notification : posted.subList(Math.min(_notificationsShown, posted.size()), posted.size())) {
            System.out.println("---- notification: " + shadowOf(notification).getContentTitle() + ": " + shadowOf(notification).getContentText());
        }
        _notificationsShown = posted.size();
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
