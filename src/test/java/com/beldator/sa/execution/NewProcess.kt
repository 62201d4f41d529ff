package com.beldator.sa.execution

import androidx.core.app.JobIntentService
import androidx.core.content.FileProvider
import androidx.lifecycle.ViewModelProvider
import androidx.startup.AppInitializer
import androidx.work.impl.WorkManagerImpl
import com.beldator.sa.execution.sync.EnqueuedWork
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.firebase.database.FirebaseDatabase
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Each test starts as a new process of the app would: Robolectric keeps the classes of its sandbox
 * from test to test, so the state that libraries and stand-ins keep in static fields (a file
 * provider's paths, the view-model factory's application, WorkManager and its start-up initializer,
 * JobIntentService's job schedulers, the realtime database's tree, the signed-in account) is
 * dropped before each test's application is made. Registered in META-INF/services.
 */
class NewProcess : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        fun field(cls: Class<*>, name: String) = cls.getDeclaredField(name).apply { isAccessible = true }
        (field(FileProvider::class.java, "sCache").get(null) as MutableMap<*, *>).clear()
        (field(JobIntentService::class.java, "sClassWorkEnqueuer").get(null) as MutableMap<*, *>).clear()
        field(ViewModelProvider.AndroidViewModelFactory::class.java, "sInstance").set(null, null)
        field(AppInitializer::class.java, "sInstance").set(null, null)
        field(WorkManagerImpl::class.java, "sDefaultInstance").set(null, null)
        WorkManagerImpl.setDelegate(null)
        EnqueuedWork.items.clear()
        FirebaseDatabase.getInstance().resetForTest()
        GoogleSignIn.setSignedInAccount(null)
    }
}
