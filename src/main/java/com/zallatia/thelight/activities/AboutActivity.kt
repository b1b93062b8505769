/*
 * Shows an about screen by setting the activity_about layout and enabling an up arrow in the
 * action bar, then adding a profile card assembled by the material-about AboutBuilder on top of
 * it. The card holds contact links, store, share, feedback and update actions, and a donate action
 * that only shows a toast. Tapping the up arrow goes through the normal back handling, which
 * closes the screen.
 */
package com.zallatia.thelight.activities

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.zallatia.thelight.R
import com.vansuita.materialabout.builder.AboutBuilder

class AboutActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        supportActionBar?.setDisplayHomeAsUpEnabled(true);
        supportActionBar?.setDisplayShowHomeEnabled(true);
        supportActionBar?.setTitle("About Light App")

        // addContentView adds the built view next to the activity_about layout instead of
        // replacing it, and match-parent on both axes makes it fill the window.
        addContentView(AboutBuilder.with(this)
                .setPhoto(R.mipmap.profile_picture)
                .setCover(R.mipmap.profile_cover)
                .setName("Northwind Labs")
                .setSubTitle("Mobile App Development Studio")
                .setBrief("Building mobile solutions and transforming ideas into reality ")
                .setAppName(R.string.app_name)
                .addGooglePlayStoreLink("")
                .addWhatsappLink("Northwind Labs", "+15550100000")
                .addFacebookLink("")
                .addTwitterLink("")
                .addLinkedInLink("")
                .addEmailLink("contact@northwind.example")
                .addInstagramLink("")
                .addYoutubeChannelLink("")
                .addSkypeLink("")
                .addWebsiteLink("")
                .setAppIcon(R.drawable.ic_the_light_icon)
                .addFiveStarsAction()
                .addMoreFromMeAction("Northwind Labs")
                .addUpdateAction()
                .addFeedbackAction("contact@northwind.example", "Feedback From The Llight App")
                .addDonateAction(object : View.OnClickListener {
                    // Donate has no real action yet, so a tap only shows a short toast.
                    override fun onClick(v: View?) {
                        Toast.makeText(this@AboutActivity, "Coming soon", Toast.LENGTH_SHORT).show()
                    }
                })
                .setVersionNameAsAppSubTitle()
                .addShareAction(R.string.app_name)
                .setWrapScrollView(true)
                .setLinksAnimated(true)
                .setShowAsCard(true)
                .build(), ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The home id belongs to the up arrow enabled in onCreate, and onBackPressed finishes this
        // activity by default. The item is still passed on to the superclass afterwards.
        if (item?.itemId == android.R.id.home){
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }
}
