package io.github.torrirel.vivomwprobe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import io.github.libxposed.service.XposedService;
import io.github.libxposed.service.XposedServiceHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeApplicationTest {
    @Test
    public void tracksTheServiceBinding() {
        XposedService service = new XposedService();
        List<XposedService> early = new ArrayList<>();
        List<XposedService> late = new ArrayList<>();
        ProbeApplication.Listener earlyListener = early::add;
        ProbeApplication.addListener(earlyListener);
        XposedServiceHelper.bind(service);
        assertSame(service, ProbeApplication.getService());
        // The death of a different service instance leaves the held service in place.
        XposedServiceHelper.died(new XposedService());
        assertSame(service, ProbeApplication.getService());
        // Added after bind, late's first value is the service, so addListener hands a new listener
        // the current service at once.
        ProbeApplication.addListener(late::add);
        ProbeApplication.removeListener(earlyListener);
        XposedServiceHelper.died(service);
        assertNull(ProbeApplication.getService());
        // early was added before bind, so its first value is null.
        assertEquals(Arrays.asList(null, service, null), early);
        assertEquals(Arrays.asList(service, null), late);
    }
}
