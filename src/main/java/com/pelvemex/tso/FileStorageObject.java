/*
 * Models a file or directory as a StorageObject that reports itself as physical, so
 * StorageObject.getPhysicalObject returns it. It adds path data, a flag for whether the item
 * exists on the filesystem, a provisioning type and a size kept in bytes, which the MB, GB and TB
 * accessors convert with binary multiples. Setters come in plain form and in fluent with* form
 * that returns this for chaining.
 */
package com.pelvemex.tso;

import com.pelvemex.oms.ProvisioningTypeEnum;
import com.pelvemex.oms.utils.Constants;
import com.pelvemex.oms.utils.FileUtil;

import org.apache.commons.lang.StringUtils;

/**
 * Extension of StorageObject, which represents the physical storage object.
 */
public class FileStorageObject extends StorageObject {
    /**
     * Binary unit factors of 1024, 1048576, 1073741824 and 1099511627776 bytes; they are public,
     * static and not final, so reassigning one changes every size conversion in this class.
     */
    public static double KILO_BYTE = 1024;
    public static double MEGA_BYTE = KILO_BYTE * KILO_BYTE;
    public static double GIGA_BYTE = MEGA_BYTE * KILO_BYTE;
    public static double TERRA_BYTE = GIGA_BYTE * KILO_BYTE;

    private String path;            // path of the Storage Object.
    private String relativePath;    // relative path of storage object
    private String containerPath;   // Dirs or Namespace  within which the storage object resides.
    private boolean existsInFs;     // Does the storage object exist on the Filesystem.
    private boolean isDirectory;    // Is the storage object represents a directory of files or is a single file
    private long sizeInBytes;       // Size of the storage object.

    private ProvisioningTypeEnum provisioningType;


    /**
     * Runs the superclass no-arg constructor, so id, name and type stay unset and provisioningType
     * is null until set.
     */
    public FileStorageObject() {
    }

    /**
     * Stores "directory" or "file" as the type metadata, marks the object as not existing on the
     * filesystem and defaults provisioning to THIN; id and name come from the superclass
     * constructor.
     */
    public FileStorageObject(String name, boolean isDirectory, String filePath) {
        super(name, isDirectory? Constants.DIR_TYPE : Constants.FILE_TYPE);
        this.isDirectory = isDirectory;
        this.existsInFs = false;
        this.path = filePath;
        setProvisioningType(ProvisioningTypeEnum.THIN);
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public FileStorageObject withPath(String path) {
        setPath(path);
        return this;
    }

    /**
     * Returns the explicit relative path when it is non-blank, otherwise derives a name from path
     * through FileUtil.getNameFromFilePath.
     */
    public String getRelativePath() {
        if (StringUtils.isNotBlank(this.relativePath)) {
            return this.relativePath;
        } else {
            return FileUtil.getNameFromFilePath(this.path);
        }
    }

    public void setRelativePath(String relativePath) {
        this.relativePath = relativePath;
    }

    public FileStorageObject withRelativePath(String relativePath) {
        this.relativePath = relativePath;
        return this;
    }

    public String getContainerPath() {
        return containerPath;
    }

    public void setContainerPath(String containerPath) {
        this.containerPath = containerPath;
    }

    public FileStorageObject withContainerPath(String containerPath) {
        setContainerPath(containerPath);
        return this;
    }

    public boolean isExistsInFs() {
        return existsInFs;
    }

    public void setExistsInFs(boolean existsInFs) {
        this.existsInFs = existsInFs;
    }

    public FileStorageObject withExistsInFs(boolean existsInFs) {
        setExistsInFs(existsInFs);
        return this;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setIsDirectory(boolean isDirectory) {
        this.isDirectory = isDirectory;
    }

    public FileStorageObject withIsDirectory(boolean isDirectory) {
        setIsDirectory(isDirectory);
        return this;
    }

    public long getSizeInBytes() {
        return sizeInBytes;
    }


    /**
     * Divides bytes by 1048576, e.g. 1610612736 bytes gives 1536.0.
     */
    public double getSizeInMB() {
        return sizeInBytes/MEGA_BYTE;
    }

    public double getSizeInGB() {
        return sizeInBytes/GIGA_BYTE;
    }

    public double getSizeInTB() {
        return sizeInBytes/TERRA_BYTE;
    }

    public void setSizeInBytes(long sizeInBytes) {
        this.sizeInBytes = sizeInBytes;
    }

    /**
     * Casting to long drops fractional bytes, e.g. setSizeInGB(1.5) stores 1610612736 while
     * setSizeInMB(0.0000001) stores 0.
     */
    public void setSizeInMB(double sizeInMBytes) {
        this.sizeInBytes = (long) (sizeInMBytes * MEGA_BYTE);
    }

    public void setSizeInGB(double sizeInGBytes) {
        this.sizeInBytes = (long) (sizeInGBytes * GIGA_BYTE);
    }

    public void setSizeInTB(double sizeInTBytes) {
        this.sizeInBytes = (long) (sizeInTBytes * TERRA_BYTE);
    }

    /**
     * The Long is unboxed when passed to setSizeInBytes, so it must not be null.
     */
    public FileStorageObject withSize(Long size) {
        setSizeInBytes(size);
        return this;
    }

    public ProvisioningTypeEnum getProvisioningType() {
        return provisioningType;
    }

    public void setProvisioningType(ProvisioningTypeEnum provisioningType) {
        this.provisioningType = provisioningType;
    }

    public FileStorageObject withProvisioningType(ProvisioningTypeEnum provisioningType) {
        setProvisioningType(provisioningType);
        return this;
    }

    /**
     * Returning true is what lets StorageObject.getPhysicalObject cast this object to
     * FileStorageObject.
     */
    @Override
    public boolean isPhysicalStorageObject() {
        return true;
    }

    @Override
    public String toString() {
        StringBuilder objString = new StringBuilder();
        objString.append(super.toString());
        objString.append("path = " + this.path + "  ");
        objString.append("containerPath = " + this.containerPath + "  ");
        objString.append("relativePath = " + this.relativePath + "  ");
        objString.append("isDirectory = " + this.isDirectory + "  ");
        objString.append("sizeInBytes = " + this.sizeInBytes + "  ");
        objString.append("existsInFs = " + this.existsInFs);
        return objString.toString();
    }
}
