/*
 * Persists and queries template points through a single injected repository, each method handing
 * its arguments to one repository call. It covers single and bulk saves, example-based lookup,
 * deletion by id or entity, guarded updates and a bulk tunnel reassignment keyed by equipment data
 * template id.
 */
package com.evravex.ipfcst.dataexchange.service;

import com.evravex.ipfcst.dataexchange.domain.TemplatePoint;
import com.evravex.ipfcst.dataexchange.repository.TemplatePointRepository;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Example;
import org.springframework.stereotype.Service;

@Service
public class TemplatePointService {
    
    @Autowired
    TemplatePointRepository templatePointRepository;
    
    public TemplatePoint add(TemplatePoint templatePoint) {
        return templatePointRepository.save(templatePoint);
    }
    
    /**
     * A null probe returns every row; otherwise Example.of uses the point's non-null properties as
     * equality filters, so an empty TemplatePoint with all fields null also matches everything.
     */
    public List<TemplatePoint> get(TemplatePoint templatePoint) {
        if (templatePoint == null) {
            return templatePointRepository.findAll();
        }
        return templatePointRepository.findAll(Example.of(templatePoint));
    }

    public List<TemplatePoint> addAll(List<TemplatePoint> templatePoints) {
        return templatePointRepository.saveAll(templatePoints);
    }

    public void deleteById(Integer templatePointId) {
        templatePointRepository.deleteById(templatePointId);
    }

    public void delete(TemplatePoint templatePoint) {
        templatePointRepository.delete(templatePoint);
    }

    public TemplatePoint update(TemplatePoint templatePoint) {
        // Without an id, save would insert a new row, so the update path refuses and returns null;
        // callers must treat null as "nothing saved".
        if (templatePoint.getId() == null) {
            return null;
        }
        return templatePointRepository.save(templatePoint);
    }

    /**
     * The tunnel id and template id go straight to the repository's update query, and its int
     * result is returned unchanged.
     */
    public int updateTunnelByTemplateId(String tunnelId, Integer equipmentDataTemplateId) {
        return templatePointRepository.updateTunnelByTemplateId(tunnelId, equipmentDataTemplateId);
    }
}
