/*
 * One test walks DrawableWrappers.wrap through each kind of drawable it accepts and each it
 * refuses. It resolves every result with a null argument and compares the drawable it gets back.
 * Bitmaps come back as the same instance, wrapped colours as a colour drawable, and state lists
 * rebuilt state by state. Null gives an empty wrapper, and anything else makes wrap throw.
 */
package com.apptimize;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.InsetDrawable;
import android.graphics.drawable.StateListDrawable;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DrawableWrappers.wrap: the stored form of an image value, and the drawable it gives back. */
@RunWith(RobolectricTestRunner.class)
public class DrawableTest {

    @Test
    public void wrapKeepsBitmapsColoursAndStateLists_andRefusesOtherDrawables() {
        BitmapDrawable bitmap = new BitmapDrawable(RuntimeEnvironment.getApplication().getResources(),
                Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888));
        // The bitmap drawable comes back as the very same instance.
        assertSame(bitmap, DrawableWrappers.wrap(bitmap).resolveDrawable(null));

        // a wrapper drawable is peeled to the colour it holds; the replacement takes the original's bounds
        InsetDrawable inset = new InsetDrawable(new ColorDrawable(Color.RED), 2);
        // Bounds are set before wrapping so the test can see them carried over to the
        // ColorDrawable that replaces the inset.
        inset.setBounds(0, 0, 8, 6);
        Drawable red = DrawableWrappers.wrap(inset).resolveDrawable(null);
        assertEquals(Color.RED, ((ColorDrawable) red).getColor());
        assertEquals(new Rect(0, 0, 8, 6), red.getBounds());

        StateListDrawable states = new StateListDrawable();
        states.addState(new int[] {android.R.attr.state_pressed}, new ColorDrawable(Color.GREEN));
        states.addState(new int[0], bitmap);
        // The result is a StateListDrawable with both states in their original order. The colour
        // state is rebuilt as a ColorDrawable, while the bitmap state is the same instance.
        StateListDrawable copy = (StateListDrawable) DrawableWrappers.wrap(states).resolveDrawable(null);
        assertEquals(2, copy.getStateCount());
        assertEquals(Color.GREEN, ((ColorDrawable) copy.getStateDrawable(0)).getColor());
        assertSame(bitmap, copy.getStateDrawable(1));

        // wrap(null) does not throw; it gives an EmptyDrawableWrapper whose resolveDrawable
        // returns null.
        assertTrue(DrawableWrappers.wrap(null) instanceof EmptyDrawableWrapper);
        assertNull(DrawableWrappers.wrap(null).resolveDrawable(null));

        // A GradientDrawable is neither a bitmap, a colour, a wrapper nor a state list, so wrap
        // throws. A single such state inside a state list makes wrap refuse the whole list.
        assertThrows(UnsupportedDrawableException.class, () -> DrawableWrappers.wrap(new GradientDrawable()));
        StateListDrawable withGradient = new StateListDrawable();
        withGradient.addState(new int[0], new GradientDrawable());
        assertThrows("a state it cannot describe", UnsupportedDrawableException.class, () -> DrawableWrappers.wrap(withGradient));
    }
}
