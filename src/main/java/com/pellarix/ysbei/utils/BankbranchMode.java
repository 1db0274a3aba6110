package com.pellarix.ysbei.utils;

/**
 * One bank branch with the capital letter it is sorted under. Only BankBranchAdapter reads it,
 * and nothing fills it.
 */
public class BankbranchMode {
    private String name;
    private String sortLetters;

    public String getName() {
        return name;
    }

    public String getSortLetters() {
        return sortLetters;
    }
}
