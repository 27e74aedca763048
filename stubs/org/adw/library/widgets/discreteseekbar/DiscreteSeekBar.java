// Stand-in for DiscreteSeekBar (org.adw.library.widgets.discreteseekbar, not served here): a seek
// bar whose listener d hears progress changes and the start (a) and end (b) of a touch, and whose
// numeric transformer c turns a position into the number it shows.
package org.adw.library.widgets.discreteseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class DiscreteSeekBar extends SeekBar {

    public abstract static class c {
        public abstract int a(int value);
    }

    public interface d {
        void a(DiscreteSeekBar seekBar, int value, boolean fromUser);

        void a(DiscreteSeekBar seekBar);

        void b(DiscreteSeekBar seekBar);
    }

    private c transformer;

    public DiscreteSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNumericTransformer(c transformer) {
        this.transformer = transformer;
    }

    public void setOnProgressChangeListener(final d listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (transformer != null) {
                    setContentDescription(String.valueOf(transformer.a(progress)));
                }
                listener.a(DiscreteSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.a(DiscreteSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.b(DiscreteSeekBar.this);
            }
        });
    }
}
