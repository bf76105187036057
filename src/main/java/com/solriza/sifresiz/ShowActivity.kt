/*
 * Shows one user's profile from the extras of the starting intent: text fields and checkboxes are
 * filled at once, with 0 and false when a number or flag is missing. The picture is fetched and
 * decoded on its own thread, because Android forbids network use on the main thread, and the
 * bitmap is then set on the UI thread.
 */
package com.solriza.sifresiz

import android.graphics.BitmapFactory
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import java.io.IOException
import java.net.URL

class ShowActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_show)
        findViewById<TextView>(R.id.name).text = intent.getStringExtra("name")
        findViewById<TextView>(R.id.username).text = intent.getStringExtra("username")
        findViewById<TextView>(R.id.follower_count).text = intent.getIntExtra("follower_count", 0).toString()
        findViewById<CheckBox>(R.id.isPrivate).isChecked = intent.getBooleanExtra("isPrivate", false)
        findViewById<CheckBox>(R.id.isVerified).isChecked = intent.getBooleanExtra("isVerified", false)
        val picture = findViewById<ImageView>(R.id.profile_pic)
        Thread {
            try {
                val bitmap = BitmapFactory.decodeStream(URL(intent.getStringExtra("profile_pic_url")).openStream())
                runOnUiThread { picture.setImageBitmap(bitmap) }
            } catch (e: IOException) {
                // A missing or malformed picture URL also ends here, since MalformedURLException
                // is an IOException; the image view then stays empty.
                e.printStackTrace()
            }
        }.start()
    }
}
