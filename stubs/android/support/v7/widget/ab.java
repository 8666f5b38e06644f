// Stand-in: "ab" is the shrunk app's name for the support library's text view, which no served
// jar holds under that name. It is AppCompatTextView with the one constructor that the helper calls.
package android.support.v7.widget;

import android.content.Context;

public class ab extends AppCompatTextView {

    public ab(Context context) {
        super(context);
    }
}
