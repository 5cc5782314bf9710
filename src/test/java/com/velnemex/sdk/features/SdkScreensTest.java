package com.velnemex.sdk.features;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnemex.sdk.R;
import com.velnemex.sdk.SdkTestSupport;
import com.velnemex.sdk.VelnemexSdk;
import com.velnemex.sdk.admin.activity.AdminMainActivity;
import com.velnemex.sdk.core.model.permission.PermissionConfiguration;
import com.velnemex.sdk.core.model.permission.PermissionConfigurationType;
import com.velnemex.sdk.features.permissions.PermissionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** V12 admin screen, V13 runtime permissions. */
@RunWith(RobolectricTestRunner.class)
public class SdkScreensTest {
    private VelnemexSdk sdk;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        sdk = SdkTestSupport.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        SdkTestSupport.stop();
    }

    @Test
    public void adminModeListsTheSdkVersionAndItsDemos() {
        sdk.startAdminMode(host);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(AdminMainActivity.class.getName(), started.getComponent().getClassName());

        AdminMainActivity admin = Robolectric.buildActivity(AdminMainActivity.class, started).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = admin.findViewById(R.id.adminRecyclerView);
        assertEquals(9, list.getAdapter().getItemCount());
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder versionRow = adapter.createViewHolder(list, adapter.getItemViewType(1));
        adapter.bindViewHolder(versionRow, 1);
        assertEquals("3.1.3", ((TextView) versionRow.itemView.findViewById(R.id.adminValueItem)).getText().toString());
    }

    @Test
    public void cameraPermissionIsAskedThenExplainedAndGrantedOnReturn() {
        Intent intent = PermissionActivity.newIntent(host, new PermissionConfiguration(PermissionConfigurationType.CAMERA));
        ActivityController<PermissionActivity> controller = Robolectric.buildActivity(PermissionActivity.class, intent).setup();
        PermissionActivity activity = controller.get();
        assertEquals(Manifest.permission.CAMERA, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.permission_description_text_view).getVisibility());
        assertTrue(!activity.isFinishing());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        controller.pause().stop().restart().start();
        assertEquals(PermissionActivity.PERMISSION_GRANTED_RESULT, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
    }
}
