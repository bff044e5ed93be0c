// Stand-in for SparkButton's SparkButtonBuilder (com.varunest.sparkbutton), which no served registry has:
// sets up a SparkButton's icons, icon size and animation colours.
package com.varunest.sparkbutton;

import android.content.Context;

public class SparkButtonBuilder {
    private final SparkButton button;

    public SparkButtonBuilder(Context context) {
        button = new SparkButton(context);
    }

    public SparkButtonBuilder setActiveImage(int resId) {
        button.activeImage = resId;
        return this;
    }

    public SparkButtonBuilder setInactiveImage(int resId) {
        button.inactiveImage = resId;
        return this;
    }

    public SparkButtonBuilder setImageSize(int px) {
        button.imageSize = px;
        return this;
    }

    public SparkButtonBuilder setPrimaryColor(int color) {
        button.primaryColor = color;
        return this;
    }

    public SparkButtonBuilder setSecondaryColor(int color) {
        button.secondaryColor = color;
        return this;
    }

    public SparkButton build() {
        return button;
    }
}
