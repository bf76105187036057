/*
 * Main search screen: it posts the entered username to the server's suggest endpoint on a
 * background thread and routes the reply. One match opens ShowActivity, several fill the
 * RecyclerView, and none shows an alert. Each onStart also runs a server check on its own thread;
 * a "fail" status sends the user to a store page and closes the activity. Network calls run on
 * plain Threads, and UI changes go back through runOnUiThread. The shared field data carries the
 * parsed reply from the worker thread to those posted runnables.
 */
package com.solriza.sifresiz

import android.app.Activity
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText

import com.crashlytics.android.Crashlytics
import com.solriza.sifresiz.Class.Alertler
import com.solriza.sifresiz.Class.HttpAppRequester
import com.solriza.sifresiz.RecyclerView.userFindListesi
import com.gmail.samehadar.iosdialog.IOSDialog
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.MobileAds

import io.fabric.sdk.android.Fabric

import org.json.JSONException
import org.json.JSONObject

class MainActivity : AppCompatActivity() {

    /**
     * Built in onCreate, so the click handler's `!!` relies on onCreate having run first. Shown on
     * click and cancelled from the worker thread once the request returns.
     */
    var iosDialog: IOSDialog? = null
    /**
     * Holds the latest parsed search reply. Each successful search replaces it, and the posted
     * runnables read whatever value is current when they run.
     */
    var data = JSONObject("{}")


    /**
     * Initializes Mobile Ads with the app id from resources and requests a banner into adView. The
     * listener only logs lifecycle events, with the error code appended on failure.
     */
    fun loadAds(){
        MobileAds.initialize(this, getString(R.string.admobAppId))
        var ad = findViewById<AdView>(R.id.adView)
        var adRequest = AdRequest.Builder().build()
        ad.adListener = object : AdListener() {
            override fun onAdLoaded() {
                Log.e("adsInfo", "Code to be executed when an ad finishes loading.")
            }

            override fun onAdFailedToLoad(errorCode: Int) {
                Log.e("adsInfo", "Code to be executed when an ad request fails. #"+errorCode)
            }

            override fun onAdOpened() {
                Log.e("adsInfo", "covers the screen.")
            }

            override fun onAdLeftApplication() {
                Log.e("adsInfo", "Code to be executed when the user has left the app.")
            }

            override fun onAdClosed() {
                Log.e("adsInfo", "to the app after tapping on an ad.")
            }
        }
        ad.loadAd(adRequest)
    }

    /**
     * Copies seven fields of one result object into extras for ShowActivity. If any key is missing
     * or has the wrong type, the JSONException is caught and no activity starts.
     */
    fun openUserShow(user: JSONObject) {
        try {
            val showActivity = Intent(this, ShowActivity::class.java)
            showActivity.putExtra("id", user.getString("id"))
            showActivity.putExtra("name", user.getString("name"))
            showActivity.putExtra("username", user.getString("username"))
            showActivity.putExtra("profile_pic_url", user.getString("profile_pic_url"))
            showActivity.putExtra("isPrivate", user.getBoolean("isPrivate"))
            showActivity.putExtra("isVerified", user.getBoolean("isVerified"))
            showActivity.putExtra("follower_count", user.getInt("follower_count"))
            startActivity(showActivity)
        } catch (e: JSONException) {
            e.printStackTrace()
        }

    }

    /**
     * Runs on every onStart, so the server check repeats each time the activity becomes visible,
     * not just at launch.
     */
    override fun onStart() {
        super.onStart()
        checkServerConnection()
    }

    /**
     * Posts the package id to the check endpoint. Only a "fail" status acts: it opens the store
     * page for the returned app_id and finishes. Any other status, a non-OK response or malformed
     * JSON leaves the screen as is.
     */
    fun checkServerConnection() {
        val th = Thread(object : Runnable {
            override fun run() {
                var client = HttpAppRequester(HttpAppRequester.MY_URL + "api/find/check/")
                client.addPost("id", "com.solriza.sifresiz")
                client.init()
                if (client.isOK()) {
                    try {
                        var checkData = JSONObject(client.getResponse())
                        if(checkData.getString("status")=="fail"){
                            val appId = checkData.getString("app_id")
                            // startActivity and finish are called from the main thread, so the
                            // work is posted back with runOnUiThread.
                            runOnUiThread(object : Runnable{
                                override fun run() {
                                    var urlIntent = Intent(Intent.ACTION_VIEW)
                                    urlIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id="+appId))
                                    startActivity(urlIntent)
                                    finish()
                                }
                            })
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }

            }
        })
        th.start()
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Fabric.with(this, Crashlytics())
        setContentView(R.layout.activity_main)
        // Stored in the companion object so it can be read statically; it stays null until the
        // first onCreate.
        sharedPref = getSharedPreferences("appStoryV2",MODE_PRIVATE)
        iosDialog = IOSDialog.Builder(this)
                .setCancelable(false)
                .setSpinnerClockwise(false)
                .setMessageContentGravity(Gravity.END)
                .build()
        loadAds()
        val btn = findViewById<Button>(R.id.findUsername)
        btn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The dialog was built non-cancelable, so it stays on screen until the cancel call
                // below.
                iosDialog!!.show()
                val th = Thread(object : Runnable {
                    override fun run() {
                        try {

                            // The request carries the typed username, the lang resource string and
                            // the package id.
                            var client = HttpAppRequester(HttpAppRequester.MY_URL + "api/find/suggest/usernames/")
                            val username = findViewById<EditText>(R.id.edt_username)
                            client.addPost("username", username.text.toString())
                            client.addPost("lang", getString(R.string.lang))
                            client.addPost("id", "com.solriza.sifresiz")
                            client.init()


                            // Cancelled before isOK is checked, so the spinner closes after init
                            // returns whether the request succeeded or not.
                            iosDialog!!.cancel()
                            if (client.isOK()) {
                                data = JSONObject(client.getResponse())
                                Log.e("search_data", client.getResponse())
                                // Only status "ok" is handled, and count picks the branch. For
                                // example, count 1 opens ShowActivity with element 0, count 3
                                // shows the list, and count 0 shows the not-found alert. Any other
                                // status does nothing visible.
                                if(data.getString("status")=="ok"){
                                    if (data.getInt("count") == 1) {
                                        runOnUiThread(object : Runnable {
                                            override fun run() {
                                                try {
                                                    openUserShow(data.getJSONArray("data").getJSONObject(0))
                                                } catch (e: JSONException) {
                                                    e.printStackTrace()
                                                }

                                            }
                                        })
                                    } else if (data.getInt("count") > 1) {
                                        runOnUiThread(object : Runnable {
                                            override fun run() {
                                                try {

                                                    // The adapter gets the whole data array. A new
                                                    // vertical LinearLayoutManager is attached on each
                                                    // multi-result search.
                                                    val userFindListesi = userFindListesi(this@MainActivity, data.getJSONArray("data"))
                                                    val recyclerView = findViewById<RecyclerView>(R.id.userFindRecyler)
                                                    recyclerView.adapter = userFindListesi
                                                    val linearLayout = LinearLayoutManager(this@MainActivity)
                                                    linearLayout.orientation = LinearLayoutManager.VERTICAL
                                                    recyclerView.layoutManager = linearLayout
                                                    // The keyboard is hidden after the list is attached
                                                    // so the results are not covered.
                                                    hideKeyboard(this@MainActivity)
                                                } catch (e: JSONException) {
                                                    e.printStackTrace()
                                                }

                                            }
                                        })
                                    } else {
                                        runOnUiThread(object : Runnable {
                                            override fun run() {
                                                Alertler.createAlertMessage(this@MainActivity, getString(R.string.userNotFound), null)

                                            }
                                        })
                                    }
                                }


                            }
                        } catch (e: JSONException) {
                            // A JSONException from parsing the reply or reading status or count
                            // ends up here. It is only printed, and the user sees no message.
                            e.printStackTrace()
                        }

                    }
                })
                th.start()
            }
        })


    }


    /**
     * In the shown code it is called only after a multi-result list is shown. The token comes from
     * the focused view, with a new View used when nothing has focus.
     */
    fun hideKeyboard(activity: Activity) {
        val imm = activity.getSystemService(Activity.INPUT_METHOD_SERVICE) as InputMethodManager
        //Find the currently focused view, so we can grab the correct window token from it.
        var view = activity.currentFocus
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = View(activity)
        }
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    companion object {
        /**
         * Written in onCreate with MODE_PRIVATE and shared statically.
         */
        var sharedPref : SharedPreferences? = null;
    }


}
