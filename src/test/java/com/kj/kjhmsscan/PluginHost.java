package com.kj.kjhmsscan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniModule;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The example host: does the uni-app host's part for one call. It loads the module registered in
 * package.json under the plugin name KJ-HmsScan, with a Robolectric Activity as its context, and
 * calls the method named by -Dcall='METHOD JSON'. For a screen the module starts for result, it
 * runs the screen and hands its result to the module's onActivityResult. Each callback is printed
 * as "callback: JSON"; "no reply" when none comes.
 * Run: mvn -q test -Dtest=PluginHost -Dcall='METHOD JSON' (plus -Dscan.frame=IMAGE for start)
 */
@RunWith(RobolectricTestRunner.class)
public class PluginHost {
    static final String PLUGIN_NAME = "KJ-HmsScan";

    /** The class that the plugin's package.json registers under PLUGIN_NAME. */
    static String moduleClass() throws Exception {
        JSONObject registration = JSON.parseObject(new String(Files.readAllBytes(Paths.get("package.json")), StandardCharsets.UTF_8));
        for (Object plugin : registration.getJSONObject("_dp_nativeplugin").getJSONObject("android").getJSONArray("plugins")) {
            JSONObject entry = (JSONObject) plugin;
            if (PLUGIN_NAME.equals(entry.getString("name")) && "module".equals(entry.getString("type"))) {
                return entry.getString("class");
            }
        }
        throw new IllegalStateException("package.json registers no module " + PLUGIN_NAME);
    }

    /** Android's part: runs the screen the module started for result, if any, and hands its result to the module. */
    static void handOnScreenResult(Activity activity, UniModule module) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        if (started != null) {
            Class<? extends Activity> screenClass = Class.forName(started.intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity screen = Robolectric.buildActivity(screenClass, started.intent).setup().get();
            module.onActivityResult(started.requestCode, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        }
    }

    @Test
    public void call() throws Exception {
        String[] call = System.getProperty("call", "").trim().split("\\s+", 2);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniModule module = (UniModule) Class.forName(moduleClass()).getDeclaredConstructor().newInstance();
        module.mUniSDKInstance = new UniSDKInstance(activity);

        Method method;
        try {
            method = module.getClass().getMethod(call[0], JSONObject.class, UniJSCallback.class);
        } catch (NoSuchMethodException e) {
            method = null;
        }
        if (method == null || !method.isAnnotationPresent(UniJSMethod.class)) {
            System.out.println("not a @UniJSMethod of " + PLUGIN_NAME + ": " + call[0]);
            return;
        }
        BlockingQueue<Object> replies = new LinkedBlockingQueue<>();
        method.invoke(module, JSON.parseObject(call.length > 1 ? call[1] : "{}"), (UniJSCallback) replies::add);

        handOnScreenResult(activity, module);

        Object reply = replies.poll(5, TimeUnit.SECONDS);
        if (reply == null) {
            System.out.println("no reply");
        }
        for (; reply != null; reply = replies.poll(1, TimeUnit.SECONDS)) {
            System.out.println("callback: " + JSON.toJSONString(reply));
        }
    }
}
