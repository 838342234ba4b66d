package com.welratro.holoku;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;
import java.io.OutputStream;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchTest {
    static void shot(Activity a, String name) throws Exception {
        shadowOf(getMainLooper()).idle();
        View w = a.getWindow().getDecorView();
        Bitmap b = Bitmap.createBitmap(w.getWidth(), w.getHeight(), Bitmap.Config.ARGB_8888);
        w.draw(new Canvas(b));
        try (OutputStream out = new FileOutputStream("target/" + name + ".png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    }

    @Test
    public void board() throws Exception {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), HolokuBoardActivity.class)
            .putExtra("difficulty", "01").putExtra("puzzleNo", "000001")
            .putExtra("pattern", "083700060675009820042300705700000102064070009300002506830050207007000658001067904");
        ActivityController<HolokuBoardActivity> c = Robolectric.buildActivity(HolokuBoardActivity.class, i).setup();
        HolokuBoardActivity a = c.get();
        shot(a, "board0");
        HolokuBoard board = a.findViewById(R.id.board_frame);
        board.getCell(0, 0).performClick();
        a.findViewById(R.id.button9).performClick();
        board.getCell(0, 4).performClick();
        a.findViewById(R.id.button7).performClick();
        board.getCell(1, 3).performClick();
        a.findViewById(R.id.hint1).performClick();
        a.findViewById(R.id.hint4).performClick();
        a.findViewById(R.id.hint6).performClick();
        shot(a, "board1");
    }
}
