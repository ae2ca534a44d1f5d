/*
 * Repository for a company's employee list, backed by two independent EmployeeDataSource instances
 * with the same company id.
 */
package com.solrilio.tvalbum.api.v1;

import com.solrilio.tvalbum.data.BaseRepository;

import java.util.List;
import java.util.Map;

public class EmployeeRepository extends BaseRepository<List<Map<String, String>>> {
    public EmployeeRepository(int companyId) {
        super(new EmployeeDataSource(companyId), new EmployeeDataSource(companyId));
    }
}
