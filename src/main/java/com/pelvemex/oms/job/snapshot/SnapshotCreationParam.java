/*
 * Parameters for creating a snapshot for one TSO id, given in one of two shapes: a VM id lookup
 * key alone, or an explicit name, id and template flag. Each two-argument-shape constructor nulls
 * the fields of the other shape. Neither constructor sets snapshotProperties, which has to be
 * supplied through its setter. toString serialises the object to JSON with Gson.
 */
package com.pelvemex.oms.job.snapshot;

import com.google.gson.Gson;

public class SnapshotCreationParam {

  private String tsoId;

  // For both of these, we need to identify both the VM name and id.
  private String vmIdLookupKey;
  private String name;
  private String id;

  private boolean isTemplate;

  private SnapshotProperties snapshotProperties;

  /**
   * Leaves every field at its Java default: null for references and false for the flag.
   */
  public SnapshotCreationParam() {
    // Do nothing
  }

  public SnapshotCreationParam(String tsoId, String vmIdLookupKey) {
    this.tsoId = tsoId;
    this.vmIdLookupKey = vmIdLookupKey;
    this.name = null;
    this.id = null;
    this.isTemplate = false;
    this.snapshotProperties = null;
  }

  public SnapshotCreationParam(String tsoId, String name, String id, boolean isTemplate) {
    this.tsoId = tsoId;
    this.vmIdLookupKey = null;
    this.name = name;
    this.id = id;
    this.isTemplate = isTemplate;
    this.snapshotProperties = null;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getId() {
    return id;
  }

  public void setId(String id) {
    this.id = id;
  }

  public boolean isTemplate() {
    return isTemplate;
  }

  public void setTemplate(boolean isTemplate) {
    this.isTemplate = isTemplate;
  }

  public String getVmIdLookupKey() {
    return vmIdLookupKey;
  }

  public void setVmIdLookupKey(String vmIdLookupKey) {
    this.vmIdLookupKey = vmIdLookupKey;
  }

  public String getTsoId() {
    return tsoId;
  }

  public void setTsoId(String tsoId) {
    this.tsoId = tsoId;
  }

  public SnapshotProperties getSnapshotProperties() {
    return snapshotProperties;
  }

  public void setSnapshotProperties(SnapshotProperties snapshotProperties) {
    this.snapshotProperties = snapshotProperties;
  }

  @Override
  public String toString() {
    // Gson skips null fields by default, so an unset name, id, lookup key or properties object
    // does not appear in the JSON.
    return new Gson().toJson(this);
  }

}
