/*
 * Request body holding a list of proofs, serialized by Gson under the key proofs and stored as
 * passed in.
 */
package com.velnemex.sdk.core.model.submission;

import com.velnemex.sdk.core.model.receipt.PostProof;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class PutSubmission {

    @SerializedName("proofs")
    public List<PostProof> mResubmissionProofs;

    public PutSubmission(List<PostProof> resubmissionProofs) {
        mResubmissionProofs = resubmissionProofs;
    }
}
