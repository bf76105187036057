/*
 * Shows a JSON array of users as two-line rows, username above name, and passes the tapped user's
 * object to MainActivity.openUserShow. Each row reads its user by position when it is bound, so
 * every index must hold an object with string username and name fields; getString throws a
 * JSONException when either is missing.
 */
package com.solriza.sifresiz.RecyclerView

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solriza.sifresiz.MainActivity
import org.json.JSONArray

class userFindListesi(val activity: MainActivity, val users: JSONArray) : RecyclerView.Adapter<userFindListesi.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val username = view.findViewById<TextView>(android.R.id.text1)
        val name = view.findViewById<TextView>(android.R.id.text2)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false))

    override fun getItemCount() = users.length()

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val user = users.getJSONObject(position)
        holder.username.text = user.getString("username")
        holder.name.text = user.getString("name")
        holder.itemView.setOnClickListener { activity.openUserShow(user) }
    }
}
