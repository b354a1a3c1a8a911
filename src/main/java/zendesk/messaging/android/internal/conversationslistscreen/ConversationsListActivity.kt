/*
 * Runs the conversations list. After injection from Messaging.screens and theming, it gets a
 * ConversationsViewModel through the injected factory and shows a ConversationsListView. Two
 * coroutines carry data from the view model to the screen, and each runs only while the activity
 * is at least started. Each state is turned into a rendering and drawn, and each value of
 * conversationToOpen starts ConversationActivity. The finish callback passed into rendering lets
 * the view close this screen.
 */
package zendesk.messaging.android.internal.conversationslistscreen

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import app.conversationslist.ConversationsListView
import app.conversationslist.ConversationsListViewModelFactory
import app.conversationslist.ConversationsViewModel
import cc.uat.cdp.yesplay.R
import config.ConversationConfig
import core.Messaging
import kotlinx.coroutines.flow.collect
import settings.MessagingSettings
import settings.UserColors
import zendesk.messaging.android.internal.conversationscreen.ConversationActivity
import zendesk.messaging.android.internal.conversationscreen.applyMessagingTheme

/**
 * The conversations list, where messaging opens: it draws the list view model's state, and opens the
 * conversation screen for a tapped row or a newly created conversation. It finishes when no started
 * messaging is there.
 */
class ConversationsListActivity : AppCompatActivity() {

    internal lateinit var viewModelFactory: ConversationsListViewModelFactory
    internal lateinit var messagingSettings: MessagingSettings
    internal lateinit var alternateUserColors: UserColors
    internal lateinit var userColors: UserColors
    internal lateinit var conversationConfig: ConversationConfig

    override fun onCreate(savedInstanceState: Bundle?) {
        val component = Messaging.screens
        // Without a started messaging graph the lateinit fields can't be set, so the activity only
        // calls super.onCreate and closes.
        if (component == null) {
            super.onCreate(savedInstanceState)
            finish()
            return
        }
        component.conversationsListScreenComponentFactory().create(this).inject(this)
        super.onCreate(savedInstanceState)
        applyMessagingTheme(conversationConfig, messagingSettings, userColors, alternateUserColors)

        // ViewModelProvider keeps one view model for this activity across configuration changes,
        // so the factory builds it only the first time.
        val viewModel = ViewModelProvider(this, viewModelFactory)[ConversationsViewModel::class.java]
        val view = ConversationsListView(this).apply { id = R.id.conversationsListScreen }
        setContentView(view)
        // launchWhenStarted suspends these collectors while the activity is below STARTED, so
        // nothing is drawn and no conversation is opened while it is in the background.
        lifecycleScope.launchWhenStarted {
            viewModel.getStateFlow().collect { view.render(viewModel.rendering(it) { finish() }) }
        }
        lifecycleScope.launchWhenStarted {
            viewModel.conversationToOpen.collect { startActivity(ConversationActivity.intent(this@ConversationsListActivity, it)) }
        }
    }
}
