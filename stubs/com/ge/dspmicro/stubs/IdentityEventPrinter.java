// Stand-in for the device's bundles that listen for the client identity's events: prints each topic.
package com.ge.dspmicro.stubs;

import org.osgi.service.event.Event;
import org.osgi.service.event.EventConstants;
import org.osgi.service.event.EventHandler;

import aQute.bnd.annotation.component.Component;

@Component(properties = EventConstants.EVENT_TOPIC + "=com/ge/dspmicro/device/ClientIdentity/*")
public class IdentityEventPrinter implements EventHandler {

    @Override
    public void handleEvent(Event event) {
        System.out.println("Event: " + event.getTopic());
    }
}
