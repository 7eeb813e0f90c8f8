// Stand-in for the afinal library's base activity: a plain Activity.
package net.tsz.afinal;

import android.app.Activity;

public class FinalActivity extends Activity {
}
