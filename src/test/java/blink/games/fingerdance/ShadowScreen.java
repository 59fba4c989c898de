package blink.games.fingerdance;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;

/**
 * Test side, the device's part: a screen for the game loop. Robolectric's SurfaceView holder has
 * no surface (lockCanvas returns null); this one hands out a Canvas over a bitmap the size of the
 * view, as a device hands out its screen.
 */
@Implements(SurfaceView.class)
public class ShadowScreen extends ShadowSurfaceView {
    Bitmap screen;

    private final FakeSurfaceHolder holder = new FakeSurfaceHolder() {
        @Override
        public Canvas lockCanvas() {
            if (screen == null) {
                screen = Bitmap.createBitmap(realView.getWidth(), realView.getHeight(), Bitmap.Config.ARGB_8888);
            }
            return new Canvas(screen);
        }
    };

    @Override
    @Implementation
    protected SurfaceHolder getHolder() {
        return holder;
    }

    @Override
    public FakeSurfaceHolder getFakeSurfaceHolder() {
        return holder;
    }
}
