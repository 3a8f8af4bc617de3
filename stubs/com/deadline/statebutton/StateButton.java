// Stand-in for StateButton: a button whose background follows its pressed state.
package com.deadline.statebutton;

import android.content.Context;
import android.graphics.drawable.*;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

public class StateButton extends AppCompatButton {
    private int normalBackgroundColor;
    private int pressedBackgroundColor;

    /**
     * Background colours come only from the two setters below, since the XML attributes are not
     * read, unlike StateButton, which also takes them from the layout.
     */
    public StateButton(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setNormalBackgroundColor(int color) {
        normalBackgroundColor = color;
        updateBackground();
    }

    public void setPressedBackgroundColor(int color) {
        pressedBackgroundColor = color;
        updateBackground();
    }

    private void updateBackground() {
        StateListDrawable background = new StateListDrawable();
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressedBackgroundColor));
        background.addState(new int[]{}, new ColorDrawable(normalBackgroundColor));
        setBackground(background);
    }
}
