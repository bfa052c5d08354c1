/*
 * Copies properties into a new instance of a target class through one shared Dozer mapper built
 * with default settings. The service uses it to move between entities and domain objects.
 */
package com.synelia.dashboard.util;

import com.github.dozermapper.core.DozerBeanMapperBuilder;
import com.github.dozermapper.core.Mapper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class DozerUtil {

    private static final Logger log = LoggerFactory.getLogger(DozerUtil.class);

    private static final Mapper mapper = DozerBeanMapperBuilder.buildDefault();

    public static final <T, S> S map(T from, Class<S> to) {
        return mapper.map(from, to);
    }

    private DozerUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}
