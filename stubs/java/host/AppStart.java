package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import de.obvolor.letmepass.MainActivity;
import de.obvolor.letmepass.R;

import java.io.BufferedReader;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start: MainActivity under Robolectric, behind the host application, against the backend at
 * the system property letmepass.server.url. After the start and after each command read from
 * standard input it prints the visible screen's texts and writes target/screen.png.
 * Commands: tap <view id or text>, type <view id> <text>, link <url> (opened as the system opens a
 * link in the app), back, quit.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class AppStart {

    private MainActivity _activity;

    @Test
    public void run() throws IOException {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        _activity = controller.get();
        _settle();
        _show();
        BufferedReader commands = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line = commands.readLine(); line != null && !line.trim().equals("quit"); line = commands.readLine()) {
            System.out.println("$ " + line);
            String[] parts = line.trim().split("\\s+", 3);
            try {
                switch (parts[0]) {
                    case "tap": _find(line.trim().substring(4)).performClick(); break;
                    case "type": ((EditText) _find(parts[1])).setText(parts.length > 2 ? parts[2] : ""); break;
                    case "link": controller.pause().newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(parts[1]))).resume(); break;
                    case "back": _activity.onBackPressed(); break;
                    default: System.out.println("commands: tap <view id or text>, type <view id> <text>, link <url>, back, quit");
                }
            } catch (RuntimeException e) {
                System.out.println("! " + e.getMessage());
            }
            _settle();
            _show();
        }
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
     * What is visible: the dialog on top, else the topmost screen, and the toolbar where the screen
     * leaves it free.
     */
    private List<View> _roots() {
        List<View> roots = new ArrayList<>();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            roots.add(dialog.getWindow().getDecorView());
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
            List<TextView> texts = new ArrayList<>();
            _texts(root, texts);
            for (TextView text : texts) {
                if (text.getText().toString().equalsIgnoreCase(name)) {
                    return text;
                }
            }
        }
        throw new IllegalArgumentException("no view " + name);
    }

    private static void _texts(View view, List<TextView> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            texts.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                _texts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private void _show() throws IOException {
        System.out.println("==== screen");
        List<View> roots = _roots();
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean dialogShown = dialog != null && dialog.isShowing();
        for (int r = roots.size() - 1; r >= 0; r--) {
            if (dialogShown && r == 0) {
                System.out.println("---- dialog");
            }
            List<TextView> texts = new ArrayList<>();
            _texts(roots.get(r), texts);
            for (TextView text : texts) {
                if (text.getText().length() > 0 || text instanceof EditText) {
                    String id = text.getId() > 0 ? " [" + _activity.getResources().getResourceEntryName(text.getId()) + "]" : "";
                    String value = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
                    System.out.println((text instanceof EditText || text.isClickable() ? "> " : "  ") + value + id);
                }
            }
        }
        if (ShadowToast.getTextOfLatestToast() != null) {
            System.out.println("---- toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        View root = _activity.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screen);
        root.draw(canvas);
        if (dialogShown) {
            View dialogView = dialog.getWindow().getDecorView();
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            canvas.translate((root.getWidth() - dialogView.getWidth()) / 2f, (root.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
