/*
 * Wraps a Commons VFS file system manager to copy, move, delete or check a source URL over local,
 * FTP, SFTP or HTTP schemes. A caller builds it with a scheme code, fills connection settings
 * through setParam or the setters, then calls copy, move, del or find. Each of these records an
 * operation type and runs process, which resolves the URLs with scheme-specific options, returns
 * SCM_RESULT_NOOBJ when the source is missing, and otherwise dispatches to the matching private
 * worker. The resolved objects stay in fields afterwards and can be read through getSourObj and
 * getDestObj. VFS failures are rethrown as HiException with the SCM_VFS_EXPECTION code.
 */
package com.brinofen.scm.utils;

import com.brinofen.exception.HiException;
import com.brinofen.hilog4j.Logger;
import com.brinofen.scm.HiSCMConstants;
import com.brinofen.scm.HiSCMMessageCode;

import java.util.HashMap;

import org.apache.commons.vfs.FileObject;
import org.apache.commons.vfs.FileSystemException;
import org.apache.commons.vfs.FileSystemManager;
import org.apache.commons.vfs.FileSystemOptions;
import org.apache.commons.vfs.FileType;
import org.apache.commons.vfs.Selectors;
import org.apache.commons.vfs.VFS;
import org.apache.commons.vfs.auth.StaticUserAuthenticator;
import org.apache.commons.vfs.impl.DefaultFileSystemConfigBuilder;
import org.apache.commons.vfs.provider.UriParser;
import org.apache.commons.vfs.provider.ftp.FtpFileSystemConfigBuilder;
import org.apache.commons.vfs.provider.http.HttpFileSystemConfigBuilder;
import org.apache.commons.vfs.provider.sftp.SftpFileSystemConfigBuilder;

/**
 * 类HiVfsSystem.java的实现描述：提供文件传输的功能类,包括本地COPY,文件存在判断,文件查找
 */
public class HiVfsSystem {
    private static Logger           logger        = Logger
                                                      .getLogger(HiVfsSystem.class);

    /**
     * Scheme code fixed at construction; it selects which provider options getOptions applies,
     * whatever scheme the URLs themselves carry.
     */
    private final int               _schema;
    /**
     * Operation chosen by the last public call; buildFileObject and process both read it, so it
     * must be set before process runs.
     */
    private int                     _operType;
    /**
     * Raw key/value settings read by initParam; it stays empty until setParam replaces it.
     */
    private HashMap<String, String> _fileParam;

    /**
     * Obtained from VFS.getManager(), the library's shared default manager, so every instance
     * resolves through the same manager.
     */
    private final FileSystemManager _manager;

    private String                  _soururl;
    private String                  _desturl;
    private String                  _username;
    private String                  _password;
    private int                     _timeout;
    /**
     * Passed to the FTP and SFTP builders as setUserDirIsRoot; it starts true and no method shown
     * changes it.
     */
    private boolean                 _diruser;
    /**
     * Only set through setHostKeyChecking; while null, the SFTP strict host key checking option is
     * left at the provider's default.
     */
    private String                  _hostkeychecking;
    private String                  _charset;

    /**
     * Reassigned by buildFileObject on every process call, while _destObj is re-resolved only for
     * copy and move, so after a del or find it still holds what an earlier copy or move left.
     */
    private FileObject              _sourObj;
    private FileObject              _destObj;

    /**
     * Operation codes held in _operType; process treats any other value as SCM_INVALID_PROCESS.
     */
    private static final int        FILE_OPER_COPY = 0;
    private static final int        FILE_OPER_MOVE = 1;
    private static final int        FILE_OPER_DEL  = 2;
    private static final int        FILE_OPER_FIND = 3;

    public HiVfsSystem(int nSchema) throws HiException {
        this._schema = nSchema;
        // Starts as find until copy, move or del changes it.
        this._operType = FILE_OPER_FIND;
        this._fileParam = new HashMap<String, String>();

        this._soururl = null;
        this._desturl = null;
        this._username = null;
        this._password = null;
        this._timeout = 0;
        this._diruser = true;
        this._hostkeychecking = null;
        // UTF-8 is kept unless initParam finds a CHARSET key or setCharSet is called; the charset
        // only reaches the HTTP provider.
        this._charset = "UTF-8";

        try {
            this._manager = VFS.getManager();

        } catch (FileSystemException e) {
            throw new HiException(HiSCMMessageCode.SCM_VFS_EXPECTION, e.getMessage(), e);
        }

    }

    /**
     * 文件COPY 支持FILE,FTP,SFTP协议
     * 
     * @throws HiException
     */
    public final int copy() throws HiException {
        // The type must be set before process, because buildFileObject resolves the destination
        // only for copy and move.
        this._operType = FILE_OPER_COPY;

        return process();
    }

    /**
     * 文件MOVE 支持FILE,FTP,SFTP协议
     * 
     * @throws HiException
     */
    public final int move() throws HiException {
        this._operType = FILE_OPER_MOVE;

        return process();
    }

    /**
     * 文件DEL 支持FILE,FTP,SFTP协议
     * 
     * @throws HiException
     */
    public final int del() throws HiException {
        this._operType = FILE_OPER_DEL;

        return process();
    }

    /**
     * 文件查询 支持FILE,FTP,SFTP,HTTP协议
     * 
     * @throws HiException
     */
    public final int find() throws HiException {
        this._operType = FILE_OPER_FIND;

        return process();
    }

    /**
     * Returns SCM_RESULT_NOOBJ when the source does not exist and SCM_RESULT_SUCC otherwise. For
     * example, find on a missing sftp file resolves it, sees exists() return false, and returns
     * NOOBJ without touching _destObj. Failures inside the workers surface as HiException rather
     * than as a result code.
     */
    private final int process() throws HiException {
        // 生成文件操作对象
        buildFileObject();
        // Logged after resolving, so the line shows the URLs actually used; toSting masks the
        // password.
        if (logger.isInfoEnabled())
            logger.info("HiVfsSystem [process]: " + toSting());

        // 判断文件是否存在
        if (!isSourFileExis()) {
            if (logger.isDebugEnabled())
                logger.debug("HiVfsSystem: [SOURURL=" + this._soururl
                             + "] NOT EXIST");
            return HiSCMConstants.SCM_RESULT_NOOBJ;
        }

        // 文件操作类型
        if (_operType == FILE_OPER_COPY) {
            copyFile();
        } else if (_operType == FILE_OPER_MOVE) {
            moveFile();
        } else if (_operType == FILE_OPER_DEL) {
            delFile();
        } else if (_operType == FILE_OPER_FIND) {
            // Find changes nothing; success only reports that the source exists.
            if (!isSourFileExis())
                return HiSCMConstants.SCM_RESULT_NOOBJ;
        } else
            throw new HiException(HiSCMMessageCode.SCM_INVALID_PROCESS, "" + _operType);

        return HiSCMConstants.SCM_RESULT_SUCC;
    }

    /**
     * 更新类参数 . 此类如果要实例化成功,必须调用此函数初始化类参数
     * 
     * @throws HiException
     */
    protected void initParam() throws HiException {
        // 变量初始化
        _soururl = getParamMap("SOURURL", false);
        // The optional keys below return null when missing, unlike SOURURL, which throws
        // SCM_NO_PARAMSET.
        _desturl = getParamMap("DESTURL", true);
        // These assignments overwrite values stored earlier through the setters, so individual
        // fields should be set after setParam, not before.
        _username = getParamMap("USERNAME", true);
        _password = getParamMap("PASSWORD", true);
        // A missing TIMEOUT gives 0, which getOptions treats as no timeout; a non-numeric value
        // makes parseInt throw NumberFormatException.
        _timeout = (getParamMap("TIMEOUT", true) == null) ? 0
                                                         : Integer.parseInt(getParamMap(
                                                             "TIMEOUT", true));
        // A missing CHARSET keeps the current value, either UTF-8 from the constructor or whatever
        // setCharSet stored.
        _charset = (getParamMap("CHARSET", true) == null) ? _charset
                                                         : getParamMap(
                                                             "CHARSET", true);
    }

    /**
     * 从文件参数中提取参数根据KEY值
     * 
     * @param sKey
     * @return String
     * @throws HiException
     */
    private final String getParamMap(String sKey, boolean isNull)
                                                                 throws HiException {
        // containsKey decides here, not the value, so a key mapped to null returns null even when
        // isNull is false.
        if (this._fileParam.containsKey(sKey))
            return this._fileParam.get(sKey);

        if (isNull)
            return null;
        else
            throw new HiException(HiSCMMessageCode.SCM_NO_PARAMSET, sKey);
    }

    /**
     * 构造文件操作对象
     * 
     * @throws HiException
     */
    private final void buildFileObject() throws HiException {
        // Options are rebuilt from the current fields on each call, so setter changes take effect
        // on the next operation.
        FileSystemOptions opts = getOptions();

        try {
            // For del and find only the source is resolved, so _desturl may be null for those
            // operations.
            this._sourObj = this._manager.resolveFile(_soururl, opts);
            if (_operType == FILE_OPER_COPY || _operType == FILE_OPER_MOVE) {
                this._destObj = this._manager.resolveFile(_desturl, opts);
            }
        } catch (FileSystemException e) {
            throw new HiException(HiSCMMessageCode.SCM_VFS_EXPECTION, e.getMessage(), e);
        }

    }

    /**
     * Credentials go through a StaticUserAuthenticator with a null domain, and only when a user
     * name is set; a password without a user name is ignored.
     */
    protected FileSystemOptions getOptions() throws HiException {
        FileSystemOptions opts = new FileSystemOptions();

        if (this._username != null) {
            StaticUserAuthenticator auth = new StaticUserAuthenticator(null,
                _username, _password);
            try {
                DefaultFileSystemConfigBuilder.getInstance()
                    .setUserAuthenticator(opts, auth);
            } catch (FileSystemException e) {
                throw new HiException(HiSCMMessageCode.SCM_VFS_EXPECTION, e.getMessage(), e);
            }
        }

        // The local scheme and any unknown code fall to default and get nothing beyond the
        // authenticator.
        switch (_schema) {
            case HiSCMConstants.SCHEMA_FILE_FTP:
                FtpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(opts,
                    _diruser);
                // A timeout of 0 or less leaves the provider's own timeout unchanged.
                if (_timeout > 0)
                    FtpFileSystemConfigBuilder.getInstance().setDataTimeout(
                        opts, _timeout);
                break;
            case HiSCMConstants.SCHEMA_FILE_SFTP:
                if (_timeout > 0)
                    SftpFileSystemConfigBuilder.getInstance().setTimeout(opts,
                        _timeout);
                try {
                    SftpFileSystemConfigBuilder.getInstance().setUserDirIsRoot(
                        opts, _diruser);
                    if (_hostkeychecking != null)
                        SftpFileSystemConfigBuilder.getInstance()
                            .setStrictHostKeyChecking(opts, _hostkeychecking);
                } catch (FileSystemException e) {
                    throw new HiException(HiSCMMessageCode.SCM_VFS_EXPECTION, e.getMessage(), e);
                }
                break;
            // HTTP gets only the URL charset; the timeout and user-directory flag are not applied
            // to it.
            case HiSCMConstants.SCHEMA_FILE_HTTP:
                HttpFileSystemConfigBuilder.getInstance().setUrlCharset(opts,
                    _charset);
                break;
            default:
                break;
        }

        return opts;
    }

    /**
     * 根据URL获得文件操作对象的scheme,游标
     * 
     * @param sUrl
     * @return int
     */
    public final static int extraUrl(String sUrl) {
        String sSchema = UriParser.extractScheme(sUrl);
        int nSchema = HiSCMConstants.SCHEMA_FILE_INVALID;

        if ("file".equals(sSchema))
            nSchema = HiSCMConstants.SCHEMA_FILE_LOCAL;
        else if ("ftp".equals(sSchema))
            nSchema = HiSCMConstants.SCHEMA_FILE_FTP;
        else if ("sftp".equals(sSchema))
            nSchema = HiSCMConstants.SCHEMA_FILE_SFTP;
        else if (sSchema != null && sSchema.startsWith("http"))
            nSchema = HiSCMConstants.SCHEMA_FILE_HTTP;

        return nSchema;
    }

    /**
     * 文件相关参数
     * 
     * @return String
     */
    public final String toSting() {
        // Builds one semicolon-separated line such as SCHEMA=..;OPERTYPE=0;SOURURL=..; the
        // password shows only as ****** or null, and neither the host key setting nor the
        // parameter map is included.
        StringBuffer result = new StringBuffer();

        result.append("SCHEMA=" + this._schema + ";");
        result.append("OPERTYPE=" + this._operType + ";");
        result.append("SOURURL=" + this._soururl + ";");
        result.append("DESTURL=" + this._desturl + ";");
        result.append("USERNAME=" + this._username + ";");
        // 密码不输出明文
        result.append("PASSWORD=" + (this._password == null ? null : "******") + ";");
        result.append("TIMEOUT=" + this._timeout + ";");
        result.append("CHARSET=" + this._charset);

        return result.toString();
    }

    public int getOperType() {
        return this._operType;
    }

    public int getSchema() {
        return this._schema;
    }

    /**
     * initParam runs at once, so a map without SOURURL makes this call throw with the new map
     * stored but no field updated.
     */
    public void setParam(HashMap<String, String> fileParam) throws HiException {
        this._fileParam = fileParam;
        this.initParam();
    }

    public String getSourUrl() {
        return _soururl;
    }

    public void setSourUrl(String url) {
        this._soururl = url;
    }

    public String getDestUrl() {
        return _desturl;
    }

    public void setDesturl(String url) {
        this._desturl = url;
    }

    public String getUserName() {
        return _username;
    }

    public void setUserName(String name) {
        this._username = name;
    }

    public String getPassword() {
        return _password;
    }

    public void setPassword(String password) {
        this._password = password;
    }

    public int getTimeOut() {
        return _timeout;
    }

    public void setTimeOut(int timeout) {
        this._timeout = timeout;
    }

    public String getHostKeyChecking() {
        return _hostkeychecking;
    }

    public void setHostKeyChecking(String keychecking) {
        this._hostkeychecking = keychecking;
    }

    public String getCharSet() {
        return _charset;
    }

    public void setCharSet(String charset) {
        this._charset = charset;
    }

    public FileObject getSourObj() {
        return _sourObj;
    }

    public FileObject getDestObj() {
        return _destObj;
    }

    /**
     * A plain file is copied alone with SELECT_SELF into a file destination, which is created when
     * missing. Any other source type is treated as a folder and copied with SELECT_ALL into a
     * folder destination. A destination of the wrong type, such as an existing folder for a file
     * source, raises SCM_INVALID_PROCESS.
     */
    private final void copyFile() throws HiException {
        try {
            if (this._sourObj.getType() == FileType.FILE) {
                if (!this._destObj.exists())
                    this._destObj.createFile();
                if (this._destObj.getType() != FileType.FILE)
                    throw new HiException(HiSCMMessageCode.SCM_INVALID_PROCESS, "[SUPPORT=NULL]");

                // 当前文件PUT到服务器是拷贝到服务器上的对象类型为[FILE],文件夹PUT是拷贝到服务器上的对象类型为[FOLDER]
                if (this._sourObj.isContentOpen())
                    throw new HiException(HiSCMMessageCode.SCM_FILE_INUSE, this._sourObj.getName()
                        .getBaseName());
                // Source and destination are checked for open content in turn; if either is open,
                // SCM_FILE_INUSE is raised with its base name and nothing is copied.
                if (this._destObj.isContentOpen())
                    throw new HiException(HiSCMMessageCode.SCM_FILE_INUSE, this._destObj.getName()
                        .getBaseName());
                else
                    this._destObj.copyFrom(this._sourObj, Selectors.SELECT_SELF);
            } else {
                if (!this._destObj.exists())
                    this._destObj.createFolder();
                if (this._destObj.getType() != FileType.FOLDER)
                    throw new HiException(HiSCMMessageCode.SCM_INVALID_PROCESS, "[SUPPORT=NULL]");

                if (this._sourObj.isContentOpen())
                    throw new HiException(HiSCMMessageCode.SCM_FILE_INUSE, this._sourObj.getName()
                        .getBaseName());
                if (this._destObj.isContentOpen())
                    throw new HiException(HiSCMMessageCode.SCM_FILE_INUSE, this._destObj.getName()
                        .getBaseName());
                else
                    this._destObj.copyFrom(this._sourObj, Selectors.SELECT_ALL);
            }
        } catch (FileSystemException e) {
            throw new HiException(HiSCMMessageCode.SCM_VFS_EXPECTION, e.getMessage(), e);
        }

    }

    /**
     * Applies the same creation, type and in-use checks as copyFile, but both branches end in
     * moveTo, so after success the source is gone from its URL.
     */
    private final void moveFile() throws HiException {
        try {
            if (this._sourObj.getType() == FileType.FILE) {
                if (!this._destObj.exists())
                    this._destObj.createFile();
                if (this._destObj.getType() != FileType.FILE)
                    throw new HiException(HiSCMMessageCode.SCM_INVALID_PROCESS, "[SUPPORT=NULL]");

                if (this._sourObj.isContentOpen())
                    throw new HiException(HiSCMMessageCode.SCM_FILE_INUSE, this._sourObj.getName()
                        .getBaseName());
                if (this._destObj.isContentOpen())
                    throw new HiException(HiSCMMessageCode.SCM_FILE_INUSE, this._destObj.getName()
                        .getBaseName());
                else
                    this._sourObj.moveTo(this._destObj);
            } else {
                if (!this._destObj.exists())
                    this._destObj.createFolder();
                if (this._destObj.getType() != FileType.FOLDER)
                    throw new HiException(HiSCMMessageCode.SCM_INVALID_PROCESS, "[SUPPORT=NULL]");

                if (this._sourObj.isContentOpen())
                    throw new HiException(HiSCMMessageCode.SCM_FILE_INUSE, this._sourObj.getName()
                        .getBaseName());
                if (this._destObj.isContentOpen())
                    throw new HiException(HiSCMMessageCode.SCM_FILE_INUSE, this._destObj.getName()
                        .getBaseName());
                else
                    this._sourObj.moveTo(this._destObj);
            }

        } catch (FileSystemException e) {
            throw new HiException(HiSCMMessageCode.SCM_VFS_EXPECTION, e.getMessage(), e);
        }
    }

    /**
     * SELECT_ALL removes the source together with everything beneath it when it is a folder; an
     * open source raises SCM_FILE_INUSE instead.
     */
    private final void delFile() throws HiException {
        try {
            if (this._sourObj.isContentOpen())
                throw new HiException(HiSCMMessageCode.SCM_FILE_INUSE, this._sourObj.getName()
                    .getBaseName());
            else
                this._sourObj.delete(Selectors.SELECT_ALL);
        } catch (FileSystemException e) {
            throw new HiException(HiSCMMessageCode.SCM_VFS_EXPECTION, e.getMessage(), e);
        }
    }

    /**
     * Lets process test the resolved source, mapping VFS errors to SCM_VFS_EXPECTION.
     */
    private final boolean isSourFileExis() throws HiException {
        try {
            return this._sourObj.exists();
        } catch (FileSystemException e) {
            throw new HiException(HiSCMMessageCode.SCM_VFS_EXPECTION, e.getMessage(), e);
        }
    }

}
