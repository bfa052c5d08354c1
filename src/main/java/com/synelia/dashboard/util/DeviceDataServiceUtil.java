/*
 * Builds Spring Data JPA Specifications over DeviceDataEntity from the filter options of a
 * DeviceDataQuery. createSpecification returns a lambda, so the filter list is read each time the
 * specification is evaluated, not when it is created. Each option becomes one predicate through
 * createPredicate, and the predicates are joined with AND. createPredicate compares the
 * clearanceOrder and timestamp columns as longs and every other column with the raw string value.
 * Both paths support the same four operators.
 */
package com.synelia.dashboard.util;

import com.synelia.dashboard.domain.DeviceDataQuery;
import com.synelia.dashboard.domain.FilterOption;
import com.synelia.dashboard.entity.DeviceDataEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.criteria.CriteriaBuilder;
import javax.persistence.criteria.Predicate;
import javax.persistence.criteria.Root;

import lombok.NonNull;

import org.apache.commons.lang3.math.NumberUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.jpa.domain.Specification;

public final class DeviceDataServiceUtil {

    private static final Logger log = LoggerFactory.getLogger(DeviceDataServiceUtil.class);

    /**
     * The specification keeps a reference to the query object, so changes to its filter options
     * before evaluation affect the generated predicates.
     */
    public static Specification<DeviceDataEntity> createSpecification(@NonNull final DeviceDataQuery query) {
        log.debug("createSpecification() start, totalOperatorSize={}",
                query.getFilterOptions().size());
        // createSpecification
        Specification<DeviceDataEntity> specification = (root, criteriaQuery, criteriaBuilder) -> {
            // Builds one predicate per filter option, in list order. With no options the array is
            // empty, and criteriaBuilder.and with no restrictions yields an always-true
            // conjunction, so every row matches.
            final List<Predicate> predicateList = new ArrayList<>();
            for (FilterOption filterOption : query.getFilterOptions()) {
                final Predicate predicate = createPredicate(filterOption, root, criteriaBuilder);
                predicateList.add(predicate);
            }
            log.debug("totalQuerySize={}", predicateList.size());
            final Predicate[] predicateArray = new Predicate[predicateList.size()];
            return criteriaBuilder.and(predicateList.toArray(predicateArray));
        };
        log.debug("createSpecification() end");
        return specification;
    }

    /**
     * columnName goes straight into root.get, so it must be an attribute name of DeviceDataEntity.
     * Any other name fails inside the criteria API.
     */
    public static Predicate createPredicate(FilterOption filterOption, Root<DeviceDataEntity> root,
            CriteriaBuilder cb) {
        log.debug("createPredicate start(), filterOption={}", filterOption);
        final String columnName = filterOption.getColumnName();
        final Predicate predicate;
        // numeric columns are compared as long values
        if ("clearanceOrder".equals(columnName) || "timestamp".equals(columnName)) {
            // NumberUtils.toLong turns unparseable or null text into 0, so EQUAL with value1 "abc"
            // filters for column = 0. BETWEEN with "100" and "200" keeps rows from 100 to 200,
            // both ends included.
            switch (filterOption.getOperator()) {
                // GREATER and LESS map to greater-or-equal and less-or-equal, so the bound value
                // itself is included.
                case "GREATER":
                    predicate = cb.greaterThanOrEqualTo(root.get(columnName),
                            NumberUtils.toLong(filterOption.getValue1()));
                    break;
                case "LESS":
                    predicate = cb.lessThanOrEqualTo(root.get(columnName),
                            NumberUtils.toLong(filterOption.getValue1()));
                    break;
                case "EQUAL":
                    predicate = cb.equal(root.get(columnName), NumberUtils.toLong(filterOption.getValue1()));
                    break;
                case "BETWEEN":
                    predicate = cb.between(root.get(columnName), NumberUtils.toLong(filterOption.getValue1()),
                            NumberUtils.toLong(filterOption.getValue2()));
                    break;
                default:
                    // Operator names match case-sensitively, so "equal" ends up here. A null
                    // operator throws NullPointerException from the switch itself.
                    throw new RuntimeException("Operator Not Found");
            }
        } else {
            // Values are passed as strings, so on text columns the database orders them as text,
            // for example "9" comes after "10".
            switch (filterOption.getOperator()) {
                case "GREATER":
                    predicate = cb.greaterThanOrEqualTo(root.get(columnName), filterOption.getValue1());
                    break;
                case "LESS":
                    predicate = cb.lessThanOrEqualTo(root.get(columnName), filterOption.getValue1());
                    break;
                case "EQUAL":
                    predicate = cb.equal(root.get(columnName), filterOption.getValue1());
                    break;
                case "BETWEEN":
                    predicate = cb.between(root.get(columnName), filterOption.getValue1(), filterOption.getValue2());
                    break;
                default:
                    throw new RuntimeException("Operator Not Found");
            }
        }
        return predicate;
    }

    private DeviceDataServiceUtil() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}
