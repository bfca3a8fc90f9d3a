/*
 * Test host Activity that gives Weex a FrameLayout to render into. It records each listener
 * callback as a string in calls, so tests can check what reached the host and in what order.
 * onCreate must run first: it creates the container, builds the Weex with the container's id, and
 * calls that Weex's onCreate with the launch Intent. Each later lifecycle, result, back and menu
 * callback is then passed on to that Weex. page holds the instance from the last successful
 * render.
 */
package im.wangchao.weexmodule;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.ui.component.NestedContainer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A host app's Activity: holds a container and forwards its lifecycle to its Weex. */
public class HostActivity extends Activity implements Weex.WXListener {

    /**
     * Set on the container and passed to Weex.newInstance, so both must use this same value;
     * WeexTest shows that an id no view carries leaves Weex with no container.
     */
    public static final int CONTAINER_ID = 0x7f0b0001;

    /**
     * Entries such as "setMenu Edit" or "onException 404 ..." are appended in call order, and
     * tests match them exactly or by prefix.
     */
    public final List<String> calls = new ArrayList<>();
    public FrameLayout container;
    public Weex weex;
    /** The instance of the last page rendered. */
    public WXSDKInstance page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        container = new FrameLayout(this);
        container.setId(CONTAINER_ID);
        setContentView(container);
        weex = Weex.newInstance(CONTAINER_ID, this, "host");
        weex.onCreate(this, getIntent());
    }

    /** Renders a page from a file it writes, as renderUri("file://...") does. */
    public WXSDKInstance renderFilePage() throws Exception {
        // The page is read back right after renderUri returns, which relies on a file page
        // rendering before that call returns; if no render succeeds, page keeps its previous
        // value.
        File file = File.createTempFile("page", ".js");
        Files.write(file.toPath(), "document.title = 'file page';".getBytes(StandardCharsets.UTF_8));
        weex.renderUri(Uri.parse("file://" + file.getAbsolutePath()));
        return page;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // In start and resume, Weex is told after super; in pause, stop and destroy it is told
        // before super.
        weex.onStart(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        weex.onResume(this);
    }

    @Override
    protected void onPause() {
        weex.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStop() {
        weex.onStop(this);
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        weex.onDestroy(this);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        weex.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Weex fires its back event first, and super then runs the default back handling.
        weex.onBackPressed();
        super.onBackPressed();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The menu result is whatever Weex returns, with no fallback to super.
        return weex.onOptionsItemSelected(item);
    }

    @Override
    public void onViewCreated(WXSDKInstance instance, View view) {
        calls.add("onViewCreated");
    }

    @Override
    public void onRenderSuccess(WXSDKInstance instance, int width, int height) {
        // Only a successful render updates page; refreshes and exceptions leave it as it was.
        page = instance;
        calls.add("onRenderSuccess");
    }

    @Override
    public void onRefreshSuccess(WXSDKInstance instance, int width, int height) {
        calls.add("onRefreshSuccess");
    }

    @Override
    public void onException(WXSDKInstance instance, String errCode, String msg) {
        calls.add("onException " + errCode + " " + msg);
    }

    @Override
    public void onCreateNestInstance(WXSDKInstance instance, NestedContainer container) {
        calls.add("onCreateNestInstance");
    }

    @Override
    public void setMenu(String param) {
        calls.add("setMenu " + param);
    }

    @Override
    public void setDisplayNavigationBackButton(boolean visible) {
        calls.add("setDisplayNavigationBackButton " + visible);
    }

    @Override
    public void setNavigationBarTitle(String title) {
        calls.add("setNavigationBarTitle " + title);
    }
}
