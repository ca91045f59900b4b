package com.calteto.radiofx_kernel.model.APIResponseContest;

/** The answer to a contest entry; its body is not read. */
public class APIResponseContestSubscribe {
}
