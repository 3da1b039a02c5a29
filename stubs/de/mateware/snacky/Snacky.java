// Stand-in for the Snacky message library, which no registry here serves: only the members that
// the app calls. It shows the text over the given activity as a Toast for the given duration.
package de.mateware.snacky;

import android.app.Activity;
import android.widget.Toast;

public class Snacky {

    public static final int LENGTH_SHORT = Toast.LENGTH_SHORT;

    private final Builder builder;

    private Snacky(Builder builder) {
        this.builder = builder;
    }

    public static Builder builder() {
        return new Builder();
    }

    public void show() {
        Toast.makeText(builder.activity, builder.text, builder.duration).show();
    }

    public static class Builder {
        private Activity activity;
        private CharSequence text;
        private int duration;

        public Builder setActivity(Activity activity) {
            this.activity = activity;
            return this;
        }

        public Builder setText(CharSequence text) {
            this.text = text;
            return this;
        }

        public Builder setDuration(int duration) {
            this.duration = duration;
            return this;
        }

        /**
         * Shows the same plain Toast as error(), unlike Snacky, where success and error give
         * differently styled Snackbars.
         */
        public Snacky success() {
            return new Snacky(this);
        }

        public Snacky error() {
            return new Snacky(this);
        }
    }
}
