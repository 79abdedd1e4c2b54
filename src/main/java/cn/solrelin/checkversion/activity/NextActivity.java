/*
 * Empty Activity subclass that adds no behaviour of its own.
 */
package cn.solrelin.checkversion.activity;

import android.app.Activity;

public class NextActivity extends Activity {

}
