package com.cynolia.flowerlease.utils;

import com.cynolia.flowerlease.entity.BranchesListEty;

import java.util.Comparator;

/**
 * Orders branches by their distance (jl, in km), nearest first; a branch without one goes last.
 */
public class ComparatorValues implements Comparator<BranchesListEty.ElementsBean> {

    @Override
    public int compare(BranchesListEty.ElementsBean a, BranchesListEty.ElementsBean b) {
        return Double.compare(distance(a.getJl()), distance(b.getJl()));
    }

    private static double distance(String jl) {
        try {
            return Double.parseDouble(jl);
        } catch (RuntimeException e) {
            return Double.MAX_VALUE;
        }
    }
}
