// Stand-in for the device's metatype helper: hands on to bnd's Configurable, which reads each
// property under its @Meta.AD id, with the default where it is absent.
package com.ge.dspmicro.security.metatype;

import java.util.Dictionary;

import aQute.bnd.annotation.metatype.Configurable;

public class MetaConfigurable {

    public static <T> T createConfigurable(Class<T> type, Dictionary<?, ?> properties, boolean notUsed) {
        return Configurable.createConfigurable(type, properties);
    }
}
