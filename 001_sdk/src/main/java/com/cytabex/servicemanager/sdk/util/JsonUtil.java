package com.cytabex.servicemanager.sdk.util;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.TreeTraversingParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * JSON序列化与反序列化工具类，提供对象与JSON字符串之间的转换功能
 */
public class JsonUtil {

    /**
     * 序列化对象
     *
     * @param target 要序列化的对象
     * @return JSON字符串
     * @throws RuntimeException 如果发生IO异常
     */
    public static String serialize(Object target) {
        // A new ObjectMapper per call keeps the mapper configurations separate; the ignore-unknown
        // variants change only their own mapper.
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.writeValueAsString(target);
        } catch (JsonProcessingException e) {
            // Only the message is kept; the original exception and its stack trace are dropped.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 反序列化JSON字符串为指定类型的对象
     *
     * @param input JSON字符串
     * @param type  目标类型
     * @param <T>   目标类型
     * @return 反序列化后的对象
     * @throws RuntimeException 如果发生IO异常
     */
    public static <T> T deserialize(String input, Class<T> type) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Unknown JSON properties fail here; use the IgnoreUnknownProperties variants for
            // lenient parsing.
            return mapper.readValue(input, type);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 反序列化JSON字符串为指定类型的对象
     *
     * @param input          JSON字符串
     * @param valueTypeRef   目标类型引用
     * @param <T>            目标类型
     * @return 反序列化后的对象
     * @throws RuntimeException 如果发生IO异常
     */
    public static <T> T deserialize(String input, TypeReference<T> valueTypeRef) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(input, valueTypeRef);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 解析JSON字符串为JsonNode对象
     *
     * @param input JSON字符串
     * @return JsonNode对象
     * @throws RuntimeException 如果发生IO异常
     */
    public static JsonNode deserialize(String input) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Returns a tree without binding to a type, so any valid JSON is accepted.
            return mapper.readTree(input);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 反序列化JsonNode为指定类型的对象
     *
     * @param node JsonNode对象
     * @param type 目标类型
     * @param <T>  目标类型
     * @return 反序列化后的对象
     * @throws RuntimeException 如果发生IO异常
     */
    public static <T> T deserialize(JsonNode node, Class<T> type) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Reads straight from the tree, so the JSON is not rendered to a string and parsed
            // again.
            return mapper.readValue(new TreeTraversingParser(node), type);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 反序列化JsonNode为指定类型的对象
     *
     * @param node          JsonNode对象
     * @param valueTypeRef  目标类型引用
     * @param <T>           目标类型
     * @return 反序列化后的对象
     * @throws RuntimeException 如果发生IO异常
     */
    public static <T> T deserialize(JsonNode node, TypeReference<T> valueTypeRef) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(new TreeTraversingParser(node), valueTypeRef);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 反序列化JsonNode为指定类型的对象，忽略未知属性
     *
     * @param node          JsonNode对象
     * @param valueTypeRef  目标类型引用
     * @param <T>           目标类型
     * @return 反序列化后的对象
     * @throws RuntimeException 如果发生IO异常
     */
    public static <T> T deserializeIgnoreUnknownProperties(JsonNode node, TypeReference<T> valueTypeRef) {
        ObjectMapper mapper = new ObjectMapper();
        // 配置属性忽略
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        try {
            return mapper.readValue(new TreeTraversingParser(node), valueTypeRef);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 将对象转换为JsonNode
     *
     * @param object 要转换的对象
     * @return JsonNode对象
     */
    public static JsonNode convertValue(Object object) {
        ObjectMapper mapper = new ObjectMapper();
        // Conversion failures surface as IllegalArgumentException from Jackson and are not
        // wrapped.
        return mapper.convertValue(object, JsonNode.class);
    }

    /**
     * 将对象转换为指定类型的对象
     *
     * @param object        要转换的对象
     * @param valueTypeRef  目标类型引用
     * @param <T>           目标类型
     * @return 转换后的对象
     */
    public static <T> T convertValue(Object object, TypeReference<T> valueTypeRef) {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.convertValue(object, valueTypeRef);
    }

    /**
     * 将对象转换为指定类型的对象
     *
     * @param object  要转换的对象
     * @param tClass  目标类
     * @param <T>     目标类型
     * @return 转换后的对象
     */
    public static <T> T convertValue(Object object, Class<T> tClass) {
        ObjectMapper mapper = new ObjectMapper();
        return mapper.convertValue(object, tClass);
    }

    /**
     * 将对象转换为指定类型的对象，忽略未知属性
     *
     * @param object  要转换的对象
     * @param tClass  目标类
     * @param <T>     目标类型
     * @return 转换后的对象
     */
    public static <T> T convertValueIgnoreUnknownProperties(Object object, Class<T> tClass) {
        ObjectMapper mapper = new ObjectMapper();
        // 配置属性忽略
        mapper.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
        return mapper.convertValue(object, tClass);
    }

    /**
     * 反序列化文件为指定类型的对象
     *
     * @param file  要反序列化的文件
     * @param type  目标类型
     * @param <T>   目标类型
     * @return 反序列化后的对象
     * @throws RuntimeException 如果发生IO异常
     */
    public static <T> T deserialize(File file, Class<T> type) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // The stream is not closed here, so the file handle stays open until it is collected.
            return mapper.readValue(new FileInputStream(file), type);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 反序列化文件为指定类型的对象
     *
     * @param file         要反序列化的文件
     * @param valueTypeRef 目标类型引用
     * @param <T>          目标类型
     * @return 反序列化后的对象
     * @throws RuntimeException 如果发生IO异常
     */
    public static <T> T deserialize(File file, TypeReference<T> valueTypeRef) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            return mapper.readValue(new FileInputStream(file), valueTypeRef);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 反序列化输入流为指定类型的对象
     *
     * @param stream  要反序列化的输入流
     * @param type    目标类型
     * @param <T>     目标类型
     * @return 反序列化后的对象
     * @throws RuntimeException 如果发生IO异常
     */
    public static <T> T deserialize(InputStream stream, Class<T> type) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // The caller keeps ownership of the stream.
            return mapper.readValue(stream, type);
        } catch (IOException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 将对象写入文件
     *
     * @param file  目标文件
     * @param object 要写入的对象
     * @throws RuntimeException 如果发生IO异常
     */
    public static void writeToFile(File file, Object object) {
        ObjectMapper mapper = new ObjectMapper();
        try {
            // Overwrites the file if it exists.
            mapper.writeValue(file, object);
        } catch (IOException e) {
            // Write errors are thrown, so the caller can tell the write failed.
            throw new RuntimeException(e.getMessage());
        }
    }

}
