// A stand-in for the Cytalin face SDK: the answer of its face verification service, as SaasClient
// (in src/main/java) reads it.
package com.cytalin.face.livenessdetectorsdk.saasclient;

import java.util.ArrayList;
import java.util.List;

public class PairVerificationResult {
    public int result;
    public double similarity;
    public String explanation;
    public String customerDefinedContent;
    public List<String> imageContents = new ArrayList<>();
}
