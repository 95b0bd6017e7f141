/*
 * Shows one push notification in full, using the title, timestamp, description, image, url and
 * button text extras set by MyFirebaseMessagingService. Glide loads the image into the feature
 * view. The more button opens the url through ACTION_VIEW, and the exit button runs the same back
 * handling as the system back key.
 */
package com.obdafen.teleflix.notification

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.NavUtils
import androidx.databinding.DataBindingUtil
import com.bumptech.glide.Glide
import com.obdafen.teleflix.R
import com.obdafen.teleflix.databinding.ActivityNotificationDetailBinding

class NotificationDetailActivity : AppCompatActivity() {

    var binding: ActivityNotificationDetailBinding? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this,R.layout.activity_notification_detail)
        val title = intent.getStringExtra("title")
        val timeStamp = intent.getStringExtra("timestamp")
        val description = intent.getStringExtra("description")
        val imageUrl = intent.getStringExtra("image")
        val redirect_uri = intent.getStringExtra("url")
        val buttonText = intent.getStringExtra("buttonText")

        // A null or failing image URL ends in the no_img drawable rather than an empty view.
        Glide.with(this)
            .load(imageUrl)
            .placeholder(R.drawable.no_img)
            .error(R.drawable.no_img)

            .into(binding!!.featureGraphics)

        binding!!.header.setText(title)
        binding!!.timeStamp.setText(timeStamp)
        binding!!.body.setText(description)
        binding!!.moreBtn.setText(buttonText)

        binding!!.moreBtn.setOnClickListener{
            val i = Intent(Intent.ACTION_VIEW, Uri.parse(redirect_uri))
            startActivity(i)
        }

        binding!!.exitAppBtn.setOnClickListener{
            onBackPressed()
        }

    }

    /**
     * Once the normal back handling finishes this activity, this starts the parent activity
     * declared for it, because the task it opened in was cleared.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        val upIntent = NavUtils.getParentActivityIntent(this)
        startActivity(upIntent)
    }

}
